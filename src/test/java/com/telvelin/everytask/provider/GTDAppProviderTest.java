/*
 * Robolectric tests of the content provider and its database: an inserted item read back through
 * the items URI, the order of the seeded lists, links removed with their context, and an upgrade
 * from a version 14 schema. Most tests go through the app's ContentResolver; the upgrade test
 * instead builds a database file by hand and opens it with GtdDatabaseHelper.
 */
package com.telvelin.everytask.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GTDAppProviderTest {

	private final ContentResolver resolver =
			RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void insertedInboxItemReadsBackThroughItemsView() {
		ContentValues values = new ContentValues();
		values.put("title", "Buy milk");
		// List 1, which the query below reads back as Inbox.
		values.put("gtd_list_item_id", 1);
		Uri uri = resolver.insert(GtdItemsContract.gtdItemsUri, values);

		Cursor c = resolver.query(GtdItemsContract.gtdItemsUri,
				new String[] { "title", "gtd_list", "completed", "modified_date" },
				"_id=?", new String[] { GtdItemsContract.getItemId(uri) }, null);
		assertTrue(c.moveToFirst());
		assertEquals("Buy milk", c.getString(0));
		assertEquals("Inbox", c.getString(1));
		// completed was not given, so the 0 comes from a default.
		assertEquals(0, c.getInt(2));
		assertTrue("the insert trigger stamps the time", c.getLong(3) > 0);
		c.close();
	}

	@Test
	public void seededListsComeInListOrder() {
		Cursor c = resolver.query(ListItemsContract.listItemsUri, new String[] { "_id", "value" },
				"item_type_id=?", new String[] { "1" }, "order_col");
		StringBuilder ids = new StringBuilder();
		while (c.moveToNext()) {
			ids.append(c.getInt(0)).append(' ');
		}
		c.close();
		// The trailing space comes from appending one after each id.
		assertEquals("1 2 4 11 13 3 5 12 ", ids.toString());
	}

	@Test
	public void deletingAContextRemovesItsLinks() {
		ContentValues context = new ContentValues();
		context.put("item_type_id", 2);
		context.put("value", "@home");
		context.put("everytask_id", 40);
		resolver.insert(ListItemsContract.listItemsUri, context);
		Cursor c = resolver.query(ListItemsContract.listItemsUri, new String[] { "_id" },
				"value=?", new String[] { "@home" }, null);
		c.moveToFirst();
		// Read as a string since it is bound as a selection argument and put into the link below.
		String contextId = c.getString(0);
		c.close();
		ContentValues item = new ContentValues();
		item.put("title", "Call");
		item.put("gtd_list_item_id", 2);
		String itemId = GtdItemsContract.getItemId(resolver.insert(GtdItemsContract.gtdItemsUri, item));
		ContentValues link = new ContentValues();
		link.put("gtditem_id", itemId);
		link.put("list_item_id", contextId);
		resolver.insert(GtdItemListContract.gtdItemListUri, link);

		// Only the context row is deleted; the link inserted above must go with it.
		resolver.delete(ListItemsContract.listItemsUri, "_id=?", new String[] { contextId });

		c = resolver.query(GtdItemListDetailsContract.gtdItemListDetailsUri, new String[] { "list_item_id" },
				"gtditem_id=?", new String[] { itemId }, null);
		// No link may remain for the item once its context is gone.
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void databaseAtVersion14UpgradesToTheCurrentVersion() {
		Context app = RuntimeEnvironment.getApplication();
		// Removes any database the provider already made so the hand-built one is the one
		// upgraded.
		app.deleteDatabase("gtdappdb.sqlite");
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("gtdappdb.sqlite"), null);
		// A small version 14 schema with one list and one task, so the upgrade runs over existing
		// rows.
		old.execSQL("CREATE TABLE GTDItems (_id INTEGER PRIMARY KEY, title TEXT, completed INTEGER, gtd_list_item_id INTEGER,"
				+ " project_gtditem_id INTEGER, project_backlog_index INTEGER, completed_date INTEGER,"
				+ " created_date INTEGER, modified_date INTEGER, horizon_level INTEGER, repeat_id INTEGER)");
		old.execSQL("CREATE TABLE ListItems (_id INTEGER PRIMARY KEY, item_type_id INTEGER, value TEXT)");
		old.execSQL("CREATE TABLE GTDItemProperty (_id INTEGER PRIMARY KEY, gtditem_id INTEGER, list_item_id INTEGER)");
		old.execSQL("INSERT INTO ListItems VALUES (1, 1, 'Inbox')");
		old.execSQL("INSERT INTO GTDItems (title, completed, gtd_list_item_id, repeat_id) VALUES ('Pay rent', 0, 1, 222)");
		// setVersion stores the schema version the helper compares with its own on open.
		old.setVersion(14);
		old.close();

		GtdDatabaseHelper helper = new GtdDatabaseHelper(app);
		// getWritableDatabase runs the upgrade; the database must end at version 28.
		assertEquals(28, helper.getWritableDatabase().getVersion());
		helper.close();
	}
}
