/*
 * Robolectric tests of the sync screen run against a local SyncServer. They cover saving
 * credentials from the setup dialog, creating an account through the create-user dialog, the
 * bad-login message, two databases kept in step through the server, and an edit sent again after a
 * failed upload. Before each test a server starts, AsyncTask work is made to run inline and a
 * fresh screen is built; the server stops after each test. Syncs are started as a user would, by
 * clicking the sync row and confirming the dialog.
 */
package com.telvelin.everytask.ui;

import static com.telvelin.everytask.TestSupport.addTask;
import static com.telvelin.everytask.TestSupport.idle;
import static com.telvelin.everytask.TestSupport.startSyncServer;
import static com.telvelin.everytask.TestSupport.stopSyncServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvelin.everytask.R;
import com.telvelin.everytask.network.api.ApiClient;
import com.telvelin.everytask.provider.GtdItemsContract;
import com.telvelin.everytask.util.SyncEngine;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import org.robolectric.RuntimeEnvironment;
import syncserver.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class SyncEveryTaskActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private SyncServer server;
	private SyncEveryTaskActivity activity;

	@Before
	public void startServer() throws Exception {
		server = startSyncServer();
		// AsyncTasks run their background part at once; their results come on the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The screen is built after the executor is replaced, so any AsyncTask it starts while
		// being created also runs inline.
		activity = Robolectric.buildActivity(SyncEveryTaskActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		stopSyncServer(server);
	}

	@Test
	public void setupDialogSavesEmailAndPassword() {
		View dialog = openSetupDialog();
		((EditText) dialog.findViewById(R.id.username)).setText("ann@example.com");
		((EditText) dialog.findViewById(R.id.password)).setText("secret");
		dialog.findViewById(R.id.buttonPositive).performClick();
		idle();
		assertEquals("ann@example.com", SyncEngine.getUsername(context));
		assertEquals("secret", SyncEngine.getPassword(context));
	}

	@Test
	public void createUserDialogRegistersTheAccount() throws Exception {
		View dialog = openCreateUserDialog("Ann", "ann@example.com", "secret", "secret");
		dialog.findViewById(R.id.buttonPositive).performClick();
		idle();
		assertEquals(context.getString(R.string.sync_create_user_succcess), ShadowToast.getTextOfLatestToast());
		assertEquals("ann@example.com", SyncEngine.getUsername(context));
		// A non-empty token from login shows that the server holds the account with that password.
		assertFalse(new ApiClient(context).login("ann@example.com", "secret").isEmpty());
	}

	@Test
	public void createUserDialogAsksForTheName() {
		// An empty name with otherwise valid fields isolates the name check.
		View dialog = openCreateUserDialog("", "ann@example.com", "secret", "secret");
		dialog.findViewById(R.id.buttonPositive).performClick();
		idle();
		assertEquals(context.getString(R.string.sync_user_name_invalid),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void wrongPasswordGivesTheBadLoginMessage() throws Exception {
		new ApiClient(context).register("Ann", "ann@example.com", "secret");
		SyncEngine.setUsername(context, "ann@example.com");
		SyncEngine.setPassword(context, "wrong");
		syncFromScreen();
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Either the username or password is incorrect."));
	}

	@Test
	public void tasksFollowFromOneDatabaseToAnother() throws Exception {
		new ApiClient(context).register("Ann", "ann@example.com", "secret");
		SyncEngine.setUsername(context, "ann@example.com");
		SyncEngine.setPassword(context, "secret");
		// The second device: a copy of the new app database, with its own last sync times.
		File second = new File(context.getDatabasePath("gtdappdb.sqlite").getParent(), "second.sqlite");
		Files.copy(context.getDatabasePath("gtdappdb.sqlite").toPath(), second.toPath());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(second.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Last sync and last server update times of the second database, both zero as if it had
		// never synced.
		long[] secondTimes = { 0, 0 };

		ContentResolver resolver = context.getContentResolver();
		String keep = String.valueOf(addTask("Call Bob", 1));
		String drop = String.valueOf(addTask("Buy milk", 1));
		syncFromScreen();
		assertEquals(context.getString(R.string.sync_success), ShadowToast.getTextOfLatestToast());
		// Pulls both tasks down into the copy through the server.
		syncSecond(db, secondTimes);
		assertEquals("Buy milk,Call Bob", titles(db));

		// The server answers what changed after a client's last sync time, which the client sets
		// 4 seconds ahead.
		Thread.sleep(4500);
		ContentValues rename = new ContentValues();
		rename.put("title", "Call Bob at 5");
		resolver.update(GtdItemsContract.buildItemUri(keep), rename, "_id=?", new String[] { keep });
		resolver.delete(GtdItemsContract.buildItemUri(drop), "_id=?", new String[] { drop });
		syncFromScreen();
		syncSecond(db, secondTimes);
		// The rename and the delete both reach the copy, so only the renamed task is left.
		assertEquals("Call Bob at 5", titles(db));
		db.close();

		SyncEveryTaskActivity again = Robolectric.buildActivity(SyncEveryTaskActivity.class).setup().get();
		// A new screen reads the stored last sync time, so the status now carries more than its
		// bare label.
		assertNotEquals("Last Sync: ", ((TextView) again.findViewById(R.id.last_sync_status)).getText().toString());
	}

	@Test
	public void editsGoUpOnTheSyncAfterAFailedUpload() throws Exception {
		stopSyncServer(server);
		// A one-element array lets the anonymous server read a flag that the test changes between
		// syncs.
		boolean[] failUpdates = { false };
		server = startSyncServer(new SyncServer(0) {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				if (failUpdates[0] && exchange.getRequestURI().getPath().equals("/api/gtditems/update")) {
					// A length of -1 sends the 503 with no response body.
					exchange.sendResponseHeaders(503, -1);
					exchange.close();
				} else {
					super.handle(exchange);
				}
			}
		});
		ApiClient client = new ApiClient(context);
		client.register("Ann", "ann@example.com", "secret");
		SyncEngine.setUsername(context, "ann@example.com");
		SyncEngine.setPassword(context, "secret");
		String id = String.valueOf(addTask("Call Bob", 1));
		syncFromScreen();
		Thread.sleep(10);
		ContentValues rename = new ContentValues();
		rename.put("title", "Call Bob at 5");
		context.getContentResolver().update(GtdItemsContract.buildItemUri(id), rename, "_id=?", new String[] { id });

		failUpdates[0] = true;
		syncFromScreen();
		// While updates fail, the sync reports failure. The next sync, with the flag cleared, must
		// still send the rename.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context.getString(R.string.sync_failed)));
		failUpdates[0] = false;
		syncFromScreen();
		client.saveToken(client.login("ann@example.com", "secret"));
		// Reads the server's items through a fresh login, so the check does not depend on what the
		// screen stored.
		assertTrue(client.getItemChanges(false).contains("Call Bob at 5"));
	}

	/**
	 * Clicks the sync row, idles so the confirmation dialog appears, confirms it, then idles again
	 * so the sync's result reaches the main thread and its toast shows. A new screen is then
	 * built, so the next call clicks rows of a fresh instance.
	 */
	private void syncFromScreen() {
		activity.findViewById(R.id.everytask_sync_row).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		activity = Robolectric.buildActivity(SyncEveryTaskActivity.class).setup().get();
	}

	/** Syncs the second database with its own last sync times, then puts the first ones back. */
	private void syncSecond(SQLiteDatabase db, long[] times) throws Exception {
		// SyncEngine keeps both times in the app's stored settings, not in the database. The
		// copy's times must therefore be swapped in before its sync and the first database's times
		// restored afterwards; without this, the two databases would share one set.
		long[] first = { SyncEngine.getLastSyncTime(context), SyncEngine.getLastServerUpdateTime(context) };
		SyncEngine.setLastSyncTime(context, times[0]);
		SyncEngine.setLastServerUpdateTime(context, times[1]);
		// A token is fetched by logging in, since this SyncEngine is built directly on the copy
		// rather than through the screen.
		String token = new ApiClient(context).login(SyncEngine.getUsername(context), SyncEngine.getPassword(context));
		new SyncEngine(db, context, token).performSync();
		times[0] = SyncEngine.getLastSyncTime(context);
		times[1] = SyncEngine.getLastServerUpdateTime(context);
		SyncEngine.setLastSyncTime(context, first[0]);
		SyncEngine.setLastServerUpdateTime(context, first[1]);
	}

	private String titles(SQLiteDatabase db) {
		// The inner query orders the titles, so group_concat joins them comma-separated in title
		// order; for example, titles "b" and "a" give "a,b". With no rows, group_concat gives NULL
		// and the method returns null.
		Cursor c = db.rawQuery("SELECT group_concat(title) FROM (SELECT title FROM GTDItems ORDER BY title)", null);
		c.moveToFirst();
		String titles = c.getString(0);
		c.close();
		return titles;
	}

	private View openSetupDialog() {
		activity.findViewById(R.id.configure_sync_row).performClick();
		idle();
		return dialogView("syncsetupdialog");
	}

	private View openCreateUserDialog(String name, String email, String password, String repeat) {
		// The create-user dialog is opened from a link inside the setup dialog, so the setup
		// dialog is opened first.
		openSetupDialog().findViewById(R.id.new_user_link).performClick();
		idle();
		View dialog = dialogView("synccreateuserdialog");
		((EditText) dialog.findViewById(R.id.name)).setText(name);
		((EditText) dialog.findViewById(R.id.username)).setText(email);
		((EditText) dialog.findViewById(R.id.password)).setText(password);
		((EditText) dialog.findViewById(R.id.repeat_password)).setText(repeat);
		return dialog;
	}

	private View dialogView(String tag) {
		// The fragment is looked up by the tag it was shown with. An unknown tag gives null, and
		// calling getView on it then throws a NullPointerException.
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
	}
}
