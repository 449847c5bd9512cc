/*
 * Opens the app's SQLite database, seeds it on first run by copying a prebuilt file from the
 * assets and rebuilding its triggers, and migrates older databases up to version 28.
 * copyDatabaseIfMissing has to run before anything else opens the helper. Otherwise the empty file
 * created by that first open already counts as existing, the asset is never copied, and onCreate
 * adds nothing. onUpgrade backs the file up to external storage, then runs the upgradeToV methods
 * in ascending order through a fall-through switch. Trigger bodies are SQL strings read from
 * string resources through the stored Context, so both seeding and migrations depend on those
 * resources.
 */
package com.telvelin.everytask.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.telvelin.everytask.R;
import com.telvelin.everytask.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GtdDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Version stamped on the database; onUpgrade receives the stored version as oldVersion and
	 * steps it up to this value. Raising it needs a matching new case in the switch, and the last
	 * case sets oldVersion to DATABASE_VERSION, or the final check calls onCreate.
	 */
	private final static int DATABASE_VERSION = 28;
	/**
	 * Used for the database path lookup, for opening the bundled asset and for reading the trigger
	 * SQL held in string resources.
	 */
	private Context context;

	public GtdDatabaseHelper(Context context) {
		super(context, "gtdappdb.sqlite", null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * Does nothing when the database file already exists, even an empty one from an earlier open;
	 * an IOException from the copy is logged and swallowed, leaving the file the first open
	 * created.
	 */
	public void copyDatabaseIfMissing() {
		// If there is no database yet, copy it from the assets folder.
		File dbFile = context.getDatabasePath("gtdappdb.sqlite");
		boolean dbExists = dbFile.exists();
		try {
			if (!dbExists) {
				// Opening first makes the helper create the databases folder and file, so the
				// FileOutputStream below has a place to write; the helper is closed again before the
				// copy overwrites that file with the asset bytes, so the reopen below reads the asset.
				this.getReadableDatabase();
				this.close();
				copyDatabaseFromAssets(dbFile);

				// Wait for a second before reopening the database to
				// recreate the triggers.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Log.e("GTDAppDatabase", e.getMessage(), e);
				}
				// Because the asset file is taken as is, its triggers are then replaced with the
				// definitions in the current string resources.
				recreateTriggers(this.getReadableDatabase());
			}
		} catch (IOException e) {
			Log.e("GTDAppDatabase", e.getMessage(), e);
		}
	}

	/**
	 * Streams the asset into dbFile in 1024-byte chunks until read reports no more bytes (-1 at
	 * end of stream), replacing any earlier content; the output is flushed and closed before the
	 * input.
	 */
	private void copyDatabaseFromAssets(File dbFile) throws IOException {
		InputStream is = context.getAssets().open("gtdappdb.sqlite");
		OutputStream os = new FileOutputStream(dbFile);
		byte[] buffer = new byte[1024];
		int read;
		while ((read = is.read(buffer)) > 0) {
			os.write(buffer, 0, read);
		}
		os.flush();
		os.close();
		is.close();
	}

	/**
	 * Runs no statements, so a database created by a plain open, or one routed here by the
	 * fallback in onUpgrade, gets no tables from this helper; the schema comes only from the asset
	 * copy.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// We can just copy a database over from the assets folder. So no code
		// will be run by this method.
	}

	/**
	 * The open helper calls this inside a transaction when the stored version is below
	 * DATABASE_VERSION, so an SQL error thrown by any step rolls back every step; the backup
	 * before it is a plain file copy outside that transaction.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// First let's backup the file.
		if (StorageUtils.isExternalStorageMounted()) {
			// The backup is best effort: it is skipped without mounted external storage, and a
			// copy failure is only logged, so the upgrade goes ahead either way.
			File dbFile = new File(db.getPath());
			File sdDirectory = new File(Environment.getExternalStorageDirectory(), "gtdappbackup");
			sdDirectory.mkdirs();
			// The name is fixed per database, e.g. gtdappdb.sqlite_b4upgr.db, so every upgrade
			// writes to the same backup file.
			File bckFile = new File(sdDirectory, dbFile.getName() + "_b4upgr.db");
			try {
				bckFile.createNewFile();
				StorageUtils.copyFile(dbFile, bckFile);
			} catch (IOException e) {
				Log.e("GTDAppDatabase", e.getMessage(), e);
			}
		}

		// Each case falls through to apply all later upgrades.
		switch (oldVersion) {
		// Cases have no break, so a database at version n runs upgradeToVn and every later step in
		// ascending order; e.g. oldVersion 20 runs upgradeToV20 through upgradeToV27, eight steps,
		// then reaches the assignment in the last case.
		case 1: {
			upgradeToV1(db);
		}
		case 2: {
			upgradeToV2(db);
		}
		case 3: {
			upgradeToV3(db);
		}
		case 4: {
			upgradeToV4(db);
		}
		case 5: {
			upgradeToV5(db);
		}
		case 6: {
			upgradeToV6(db);
		}
		case 7: {
			upgradeToV7(db);
		}
		case 8: {
			upgradeToV8(db);
		}
		case 9: {
			upgradeToV9(db);
		}
		case 10: {
			upgradeToV10(db);
		}
		case 11: {
			upgradeToV11(db);
		}
		case 12: {
			upgradeToV12(db);
		}
		case 13: {
			upgradeToV13(db);
		}
		case 14: {
			upgradeToV14(db);
		}
		case 15: {
			upgradeToV15(db);
		}
		case 16: {
			upgradeToV16(db);
		}
		case 17: {
			upgradeToV17(db);
		}
		case 18: {
			upgradeToV18(db);
		}
		case 19: {
			upgradeToV19(db);
		}
		case 20: {
			upgradeToV20(db);
		}
		case 21: {
			upgradeToV21(db);
		}
		case 22: {
			upgradeToV22(db);
		}
		case 23: {
			upgradeToV23(db);
		}
		case 24: {
			upgradeToV24(db);
		}
		case 25: {
			upgradeToV25(db);
		}
		case 26: {
			upgradeToV26(db);
		}
		case 27: {
			upgradeToV27(db);
			// Every case above falls through to this line, so any matched version ends at 28 and
			// skips the fallback below.
			oldVersion = DATABASE_VERSION;
		}
		}

		// Unknown versions fall back to onCreate().
		if (oldVersion != DATABASE_VERSION) {
			// Reached only when oldVersion matched no case, such as 0; oldVersion is then
			// unchanged and differs from 28.
			onCreate(db);
		}
	}

	/**
	 * Runs only for oldVersion 1 and changes nothing; each step is named after the stored version
	 * it runs for, so upgradeToVn applies to databases at version n.
	 */
	private void upgradeToV1(SQLiteDatabase db) {
	}

	/**
	 * Later steps refer to the fixed _id 13: upgradeToV18 renames this row, and upgradeToV20
	 * orders GTDItems with gtd_list_item_id 13 differently.
	 */
	private void upgradeToV2(SQLiteDatabase db) {
		// Add a new STATE to the database.
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (13, 1, 'Backlog') ");
	}

	/**
	 * Existing items get 0 through the column default; upgradeToV20 later folds this index into
	 * list_index for items in list 13.
	 */
	private void upgradeToV3(SQLiteDatabase db) {
		// To allow prioritisation in the Backlog lists we need to store an
		// order column.
		db.execSQL(" ALTER TABLE GTDItems ADD COLUMN project_backlog_index INTEGER DEFAULT (0) ");
	}

	/**
	 * Priorities are ListItems rows of item_type_id 3 with ids 15 to 18; priority_id defaults to
	 * 0, which is none of these ids, until an item is given one.
	 */
	private void upgradeToV4(SQLiteDatabase db) {
		// Add a priority column.
		db.execSQL(" ALTER TABLE GTDItems ADD COLUMN priority_id INTEGER DEFAULT (0) ");
		// Now we need to add some priorities to the database
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (15, 3, 'High') ");
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (16, 3, 'Medium') ");
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (17, 3, 'Low') ");
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (18, 3, 'None') ");
	}

	/**
	 * Dates are integers defaulting to 0, with separate due_time_present and start_time_present
	 * flags; waiting_for has no default, so existing items hold NULL there.
	 */
	private void upgradeToV5(SQLiteDatabase db) {
		db.execSQL(" ALTER TABLE GTDItems ADD COLUMN due_date INTEGER DEFAULT (0) ");
		db.execSQL(" ALTER TABLE GTDItems ADD COLUMN due_time_present INTEGER DEFAULT (0) ");
		db.execSQL(" ALTER TABLE GTDItems ADD COLUMN start_date INTEGER DEFAULT (0) ");
		db.execSQL(" ALTER TABLE GTDItems ADD COLUMN start_time_present INTEGER DEFAULT (0) ");
		db.execSQL(" ALTER TABLE GTDItems ADD COLUMN waiting_for TEXT ");

		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (19, 4, 'Books') ");
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (20, 4, 'Investment') ");

	}

	private void upgradeToV6(SQLiteDatabase db) {
		db.execSQL(" ALTER TABLE GTDItems ADD COLUMN completed_date INTEGER DEFAULT (0) ");
	}

	private void upgradeToV7(SQLiteDatabase db) {
		// Add the new list item type
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (201, 5, 'Title') ");
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (202, 5, 'Priority') ");
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (203, 5, 'Due Date') ");
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (204, 5, 'Start Date') ");
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (205, 5, 'Completed Date') ");
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (206, 5, 'Context') ");
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (207, 5, 'Project') ");
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (208, 5, 'Tags') ");
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (209, 5, 'Waiting For') ");
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (210, 5, 'Last Modified Date') ");
	}

	private void upgradeToV8(SQLiteDatabase db) {
		db.execSQL(" ALTER TABLE GTDItems ADD COLUMN created_date INTEGER DEFAULT (0) ");
		db.execSQL(" ALTER TABLE GTDItems ADD COLUMN modified_date INTEGER DEFAULT (0) ");
	}

	private void upgradeToV9(SQLiteDatabase db) {
		db.execSQL(" ALTER TABLE GTDItems ADD COLUMN outcomes TEXT ");
		db.execSQL(" ALTER TABLE GTDItems ADD COLUMN project_status INTEGER DEFAULT (0) ");
	}

	private void upgradeToV10(SQLiteDatabase db) {
		db.execSQL(" ALTER TABLE GTDItems ADD COLUMN horizon_level INTEGER DEFAULT (213) ");
	}

	private void upgradeToV11(SQLiteDatabase db) {
		// Add the new list item type
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (216, 6, 'Active') ");
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (217, 6, 'On Hold') ");

		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (218, 7, 'Areas') ");
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (219, 7, 'Goals') ");
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (220, 7, 'Vision') ");
	}

	/**
	 * The column defaults name rows inserted just below: repeat_id 221 is 'Once' and reminder_id
	 * 226 is 'Off', so existing items start as 'Once' with the reminder 'Off'.
	 */
	private void upgradeToV12(SQLiteDatabase db) {
		// Add Reminder and Repeat columns
		db.execSQL(" ALTER TABLE GTDItems ADD COLUMN reminder_id INTEGER DEFAULT (226) ");
		db.execSQL(" ALTER TABLE GTDItems ADD COLUMN repeat_id INTEGER DEFAULT (221) ");

		// Add values for Repeat Item table
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (221, 8, 'Once') ");
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (222, 8, 'Once a Day') ");
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (223, 8, 'Once a Week') ");
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (224, 8, 'Once a Month') ");
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (225, 8, 'Once a Year') ");

		// Add values for Reminder Item table
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (226, 9, 'Off') ");
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (227, 9, 'On Time') ");
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (228, 9, '5 min before') ");
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (229, 9, '10 min before') ");
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (230, 9, '30 min before') ");
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (231, 9, '1 hour before') ");
		db.execSQL("INSERT INTO ListItems (_id,item_type_id,value) VALUES (232, 9, '1 day before') ");
	}

	private void upgradeToV13(SQLiteDatabase db) {
		db.execSQL(" ALTER TABLE GTDItems ADD COLUMN reminder_time INTEGER DEFAULT (0) ");
	}

	/**
	 * Uses the same drop-and-create routine as first-run seeding, so the trigger SQL installed
	 * here is whatever the current string resources contain. The current update_listitems sets
	 * columns that only upgradeToV21 and upgradeToV26 add, so it is dropped again until
	 * upgradeToV21 recreates it; left in place, the ListItems updates of upgradeToV15 would fail.
	 */
	private void upgradeToV14(SQLiteDatabase db) {
		// Updating a trigger.
		recreateTriggers(db);
		db.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"update_listitems\" ");
	}

	private void upgradeToV15(SQLiteDatabase db) {
		// The column has no default, so any ListItems row not updated below keeps a NULL
		// order_col.
		db.execSQL(" ALTER TABLE ListItems ADD COLUMN order_col INTEGER ");
		db.execSQL(" UPDATE ListItems SET order_col = 1 WHERE _id = 1 ");
		db.execSQL(" UPDATE ListItems SET order_col = 2 WHERE _id = 2 ");
		db.execSQL(" UPDATE ListItems SET order_col = 5 WHERE _id = 3 ");
		db.execSQL(" UPDATE ListItems SET order_col = 3 WHERE _id = 4 ");
		db.execSQL(" UPDATE ListItems SET order_col = 4 WHERE _id = 11 ");
		db.execSQL(" UPDATE ListItems SET order_col = 7 WHERE _id = 12 ");
		// Ids 3 and 13 both get 5 here; upgradeToV17 later moves id 3 to 6.
		db.execSQL(" UPDATE ListItems SET order_col = 5 WHERE _id = 13 ");
		db.execSQL(" UPDATE ListItems SET order_col = 1 WHERE _id = 201 ");
		db.execSQL(" UPDATE ListItems SET order_col = 2 WHERE _id = 202 ");
		db.execSQL(" UPDATE ListItems SET order_col = 3 WHERE _id = 203 ");
		db.execSQL(" UPDATE ListItems SET order_col = 8 WHERE _id = 204 ");
		db.execSQL(" UPDATE ListItems SET order_col = 9 WHERE _id = 205 ");
		db.execSQL(" UPDATE ListItems SET order_col = 4 WHERE _id = 206 ");
		db.execSQL(" UPDATE ListItems SET order_col = 6 WHERE _id = 207 ");
		db.execSQL(" UPDATE ListItems SET order_col = 5 WHERE _id = 208 ");
		db.execSQL(" UPDATE ListItems SET order_col = 7 WHERE _id = 209 ");
		db.execSQL(" UPDATE ListItems SET order_col = 10 WHERE _id = 210 ");
	}

	private void upgradeToV16(SQLiteDatabase db) {
		db.execSQL(" UPDATE ListItems SET order_col = 6 WHERE _id = 5 ");
	}

	/**
	 * Net positions after upgradeToV15 to upgradeToV17: id 3 at 6, id 5 at 7, id 12 at 8, and id
	 * 13 stays at 5.
	 */
	private void upgradeToV17(SQLiteDatabase db) {
		db.execSQL(" UPDATE ListItems SET order_col = 6 WHERE _id = 3 ");
		db.execSQL(" UPDATE ListItems SET order_col = 7 WHERE _id = 5 ");
		db.execSQL(" UPDATE ListItems SET order_col = 8 WHERE _id = 12 ");
	}

	/**
	 * Renames the row that upgradeToV2 inserted as 'Backlog'; its _id stays 13, so references to
	 * it still hold.
	 */
	private void upgradeToV18(SQLiteDatabase db) {
		db.execSQL(" UPDATE ListItems SET value = 'Planned' WHERE _id = 13 ");
	}

	private void upgradeToV19(SQLiteDatabase db) {
		// No schema change in this version.
	}

	private void upgradeToV20(SQLiteDatabase db) {
		// Add a flat list ordering column
		db.execSQL(" ALTER TABLE GTDItems ADD COLUMN list_index INTEGER DEFAULT (1) ");

		// Set up the triggers
		db.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"insert_gtditems_backlog_index\" ");
		// Both backlog-index triggers, and the list-index triggers that upgradeToV14 may already
		// have created, are dropped by name before the list-index triggers are created from
		// resources; IF EXISTS lets this run whether or not they were present.
		db.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"update_gtditems_backlog_index\" ");
		db.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"insert_gtditems_list_index\" ");
		db.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"update_gtditems_list_index\" ");
		db.execSQL(context.getString(R.string.Trigger_GTDItemInsertListIndex));
		db.execSQL(context.getString(R.string.Trigger_GTDItemUpdateListIndex));

		// Initialise the list index of the existing items.
		db.execSQL(" UPDATE GTDItems SET list_index = _id WHERE gtd_list_item_id <> 13");
		// Items in list 13 are ordered by project: e.g. project 4 with backlog index 2 gets 4 *
		// 1000 + 2 = 4002, so they group by project and sort by backlog index while that index
		// stays below 1000. All other items take their own _id.
		db.execSQL(" UPDATE GTDItems SET list_index = ((project_gtditem_id * 1000) + project_backlog_index) WHERE gtd_list_item_id = 13");
	}

	private void upgradeToV21(SQLiteDatabase db) {
		// Add a Toodledo ID column
		db.execSQL("ALTER TABLE GTDItems ADD COLUMN toodledo_id INTEGER DEFAULT (0)");
		// CREATE TABLE has no IF NOT EXISTS, so this step expects DeletedItems to be absent;
		// upgradeToV24 later adds columns to it.
		db.execSQL("CREATE  TABLE DeletedItems (_id INTEGER PRIMARY KEY  NOT NULL , item_id INTEGER NOT NULL , toodledo_id INTEGER NOT NULL )");

		// Track list item changes and their Toodledo IDs
		db.execSQL("ALTER TABLE ListItems ADD COLUMN has_changed INTEGER DEFAULT (1) ");
		db.execSQL("ALTER TABLE ListItems ADD COLUMN toodledo_id INTEGER DEFAULT (0)");

		// Status of the task
		db.execSQL("ALTER TABLE GTDItems ADD COLUMN toodledo_status INTEGER DEFAULT (-1)");
		db.execSQL("ALTER TABLE GTDItems ADD COLUMN toodledo_context INTEGER DEFAULT (0)");
		db.execSQL("ALTER TABLE GTDItems ADD COLUMN toodledo_parent INTEGER DEFAULT (0)");
		// Which fields to import/export
		db.execSQL("ALTER TABLE GTDItems ADD COLUMN toodledo_reminder_sync INTEGER DEFAULT (1)");
		// The three sync flags default to 1, so existing items start with reminder, repeat and
		// priority included in import and export.
		db.execSQL("ALTER TABLE GTDItems ADD COLUMN toodledo_repeat_sync INTEGER DEFAULT (1)");
		db.execSQL("ALTER TABLE GTDItems ADD COLUMN toodledo_priority_sync INTEGER DEFAULT (1)");

		// Update some of the triggers.
		db.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"delete_listitems\" ");
		// Dropping first clears the old definitions so the versions in the resources can be
		// installed in their place.
		db.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"update_listitems\" ");
		db.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"delete_gtditems_remove_lists\" ");
		db.execSQL(context.getString(R.string.Trigger_GTDItemDeleteListItems));
		db.execSQL(context.getString(R.string.Trigger_ListItemsDelete));
		db.execSQL(context.getString(R.string.Trigger_ListItemUpdate));
	}

	private void upgradeToV22(SQLiteDatabase db) {
		// Add a Table to store notes about which items have been deleted from
		// the ListItems Table.
		db.execSQL("CREATE  TABLE DeletedListItems (_id INTEGER PRIMARY KEY  NOT NULL , item_id INTEGER NOT NULL , toodledo_id INTEGER NOT NULL, item_type_id INTEGER NOT NULL )");

		// Update some of the triggers.
		db.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"delete_listitems\" ");
		db.execSQL(context.getString(R.string.Trigger_ListItemsDelete));
	}

	private void upgradeToV23(SQLiteDatabase db) {
		// Add new fields for repetition, and remove the old triggers.
		db.execSQL("ALTER TABLE GTDItems ADD COLUMN repeat_weekdays TEXT ");
		db.execSQL("ALTER TABLE GTDItems ADD COLUMN repeat_period_number INTEGER DEFAULT (0) ");
		db.execSQL("ALTER TABLE GTDItems ADD COLUMN repeat_period_type INTEGER DEFAULT (-1) ");
		db.execSQL("ALTER TABLE GTDItems ADD COLUMN repeat_from_period INTEGER DEFAULT (0) ");
		db.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"update_gtditems_context_tags\" ");
		db.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"insert_gtditems_context_tags\" ");

		// Set the values for the old ids
		db.execSQL("UPDATE GTDItems   SET repeat_period_number = 1,  repeat_period_type = 2 WHERE repeat_id = 222");
		db.execSQL("UPDATE GTDItems   SET repeat_period_number = 1,  repeat_period_type = 3 WHERE repeat_id = 223");
		db.execSQL("UPDATE GTDItems   SET repeat_period_number = 1,  repeat_period_type = 4 WHERE repeat_id = 224");
		db.execSQL("UPDATE GTDItems   SET repeat_period_number = 1,  repeat_period_type = 6 WHERE repeat_id = 225");
		// Runs after the mapping and has no WHERE clause, so no item is left with a NULL
		// repeat_weekdays.
		db.execSQL("UPDATE GTDItems   SET repeat_weekdays = '' ");
	}

	private void upgradeToV24(SQLiteDatabase db) {
		// Add an area column.
		db.execSQL("ALTER TABLE GTDItems ADD COLUMN area_id INTEGER DEFAULT (0) ");

		// Store the list and horizon level of deleted items.
		db.execSQL("ALTER TABLE DeletedItems ADD COLUMN gtd_list_item_id INTEGER DEFAULT (0) ");
		// These columns extend the DeletedItems table that upgradeToV21 creates, so that table
		// must already exist when this step runs.
		db.execSQL("ALTER TABLE DeletedItems ADD COLUMN horizon_level INTEGER DEFAULT (0) ");

		// Remove the trigger
		db.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"delete_gtditems_remove_lists\" ");

		// Remove the tag and context updating triggers.
		db.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"update_gtditems_context_tags\" ");
		// upgradeToV23 already dropped these two triggers without recreating them; they are
		// dropped again with IF EXISTS and then installed from resources.
		db.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"insert_gtditems_context_tags\" ");

		// Re-add them
		db.execSQL(context.getString(R.string.Trigger_GTDItemDeleteListItems));
		db.execSQL(context.getString(R.string.Trigger_GTDItemUpdateTagsContexts));
		db.execSQL(context.getString(R.string.Trigger_GTDItemInsertTagsContexts));
	}

	private void upgradeToV25(SQLiteDatabase db) {
		// Add an EveryTask ID column
		db.execSQL(" ALTER TABLE GTDItems ADD COLUMN everytask_id INTEGER DEFAULT (0) ");
		db.execSQL(" ALTER TABLE ListItems ADD COLUMN everytask_id INTEGER DEFAULT (0) ");
	}

	private void upgradeToV26(SQLiteDatabase db) {
		// Add Tables to store notes about which items have been deleted.
		db.execSQL("CREATE  TABLE SyncDeletedListItems (_id INTEGER PRIMARY KEY  NOT NULL , item_id INTEGER NOT NULL , everytask_id INTEGER NOT NULL)");
		db.execSQL("CREATE  TABLE SyncDeletedItems (_id INTEGER PRIMARY KEY  NOT NULL , item_id INTEGER NOT NULL , everytask_id INTEGER NOT NULL)");

		// Track list item changes for sync.
		db.execSQL("ALTER TABLE ListItems ADD COLUMN has_changed_sync INTEGER DEFAULT (1) ");

		// Update some of the triggers.
		db.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"delete_gtditems_remove_lists\" ");
		db.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"delete_listitems\" ");
		db.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"update_listitems\" ");
		db.execSQL(context.getString(R.string.Trigger_GTDItemDeleteListItems));
		db.execSQL(context.getString(R.string.Trigger_ListItemsDelete));
		db.execSQL(context.getString(R.string.Trigger_ListItemUpdate));
	}

	private void upgradeToV27(SQLiteDatabase db) {
		// Add EveryTask project and area ID columns
		db.execSQL(" ALTER TABLE GTDItems ADD COLUMN everytask_project_id INTEGER DEFAULT (0) ");
		db.execSQL(" ALTER TABLE GTDItems ADD COLUMN everytask_area_id INTEGER DEFAULT (0) ");
	}

	/**
	 * Drops nine triggers by name, then creates nine from string resources. Seven of the created
	 * triggers are among those dropped, so they are replaced if present; the two context-tag
	 * triggers are created without being dropped first. The two backlog-index triggers are
	 * dropped and never created, so they are removed for good.
	 */
	private void recreateTriggers(SQLiteDatabase db) {
		db.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"delete_gtditems_remove_lists\" ");
		db.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"update_gtditems_update_dates\" ");
		db.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"insert_gtditems_update_dates\" ");
		db.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"insert_gtditems_backlog_index\" ");
		db.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"update_gtditems_backlog_index\" ");
		db.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"insert_gtditems_list_index\" ");
		db.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"update_gtditems_list_index\" ");
		db.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"delete_listitems\" ");
		db.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"update_listitems\" ");

		// A failing statement throws an SQL runtime exception out of this method; when it is
		// called from copyDatabaseIfMissing, that exception is not an IOException and passes the
		// catch there.
		db.execSQL(context.getString(R.string.Trigger_GTDItemDeleteListItems));
		db.execSQL(context.getString(R.string.Trigger_GTDItemInsertTagsContexts));
		db.execSQL(context.getString(R.string.Trigger_GTDItemUpdateTagsContexts));
		db.execSQL(context.getString(R.string.Trigger_GTDItemInsertUpdateDates));
		db.execSQL(context.getString(R.string.Trigger_GTDItemUpdateChangeDates));
		db.execSQL(context.getString(R.string.Trigger_GTDItemInsertListIndex));
		db.execSQL(context.getString(R.string.Trigger_GTDItemUpdateListIndex));
		db.execSQL(context.getString(R.string.Trigger_ListItemsDelete));
		db.execSQL(context.getString(R.string.Trigger_ListItemUpdate));
	}
}
