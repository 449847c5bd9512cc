/*
 * Robolectric tests drive the sync screen against the ToodledoServer stub, which runs for each
 * test on a free local port with one account. Setup points the app's server preference at the stub
 * and stores that account's credentials, so every sync in a test talks to it. Tests then check
 * what reached the stub through ToodledoApi with a fresh session, and what came back into the
 * local provider. Syncs go through syncFromToodledoScreen, which waits for the screen's sync task
 * and returns the last toast.
 */
package com.telvelin.everytask.ui;

import static com.telvelin.everytask.TestSupport.addTask;
import static com.telvelin.everytask.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.telvelin.everytask.R;
import com.telvelin.everytask.hash.SessionKey;
import com.telvelin.everytask.provider.GtdItemsContract;
import com.telvelin.everytask.provider.ListItemsContract;
import com.telvelin.everytask.sync.toodledosync.ToodledoApi;
import com.telvelin.everytask.ui.dialogs.SyncConfigDialog;
import com.telvelin.everytask.util.ToodledoSync;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import toodledostub.ToodledoServer;

@RunWith(RobolectricTestRunner.class)
public class ToodledoSyncTest {

	private ToodledoServer server;
	private Context ctx;
	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the stub pick a free port, read back by getPort for the server URL below.
		server = new ToodledoServer(0);
		server.addAccount("me@example.com", "secret");
		server.start();
		ctx = RuntimeEnvironment.getApplication();
		resolver = ctx.getContentResolver();
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putString("com.telvelin.everytask.toodledo.server", "http://localhost:" + server.getPort())
				.commit();
		ToodledoSync.setUsername(ctx, "me@example.com");
		ToodledoSync.setPassword(ctx, "secret");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void accountSetupSavesCredentialsAndClearsSession() {
		// Sets a stored session token that saving new credentials must clear.
		new ToodledoApi(ctx).setSessionToken("old-token");
		SyncToodledoActivity activity = Robolectric.buildActivity(SyncToodledoActivity.class).setup().get();
		activity.findViewById(R.id.configure_sync_row).performClick();
		idle();

		SyncConfigDialog dialog = (SyncConfigDialog) activity.getSupportFragmentManager()
				.findFragmentByTag("syncconfiguredialog");
		((EditText) dialog.getView().findViewById(R.id.username)).setText("new@example.com");
		((EditText) dialog.getView().findViewById(R.id.password)).setText("newsecret");
		// No idle follows this click, so the values must be saved during the click itself.
		dialog.getView().findViewById(R.id.buttonPositive).performClick();

		assertEquals("new@example.com", ToodledoSync.getUsername(ctx));
		assertEquals("newsecret", ToodledoSync.getPassword(ctx));
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(ctx)
				.getString("com.telvelin.everytask.toodledo.sessiontoken", null));
	}

	@Test
	public void syncSendsLocalChangesUpAndBringsServerChangesDown() throws Exception {
		long milk = addTask("Buy milk", 1);
		long bob = addTask("Call Bob", 1);
		ContentValues v = new ContentValues();
		v.put("item_type_id", 2);
		v.put("value", "@home");
		// A list item that the sync is expected to send as the server's first context.
		resolver.insert(ListItemsContract.listItemsUri, v);

		assertEquals(ctx.getString(R.string.sync_success), syncFromToodledoScreen());
		ToodledoApi api = new ToodledoApi(ctx);
		SessionKey k = api.createSession(api.requestToken("me@example.com", "secret"), "secret");
		assertEquals("[Buy milk, Call Bob]", serverTitles(api, k));
		assertEquals("@home", new JSONArray(api.getContexts(k)).getJSONObject(0).getString("name"));
		SyncToodledoActivity screen = Robolectric.buildActivity(SyncToodledoActivity.class).setup().get();
		// The status is longer than its bare label only once a sync time is stored.
		assertTrue(((TextView) screen.findViewById(R.id.last_sync_status)).getText().length() > "Last Sync: ".length());

		// another client adds a task and edits one; the edited task is listed after the new one
		Thread.sleep(1100);
		api.addTasks(k, "[{\"title\":\"From server\"}]");
		api.editTasks(k, "[{\"id\":\"" + serverId(api, k, "Buy milk") + "\",\"title\":\"Buy oat milk\"}]");
		// The pauses keep the server-side changes more than a second apart from the syncs before
		// and after them.
		Thread.sleep(1100);
		syncFromToodledoScreen();
		assertEquals("Buy oat milk", localTitle(milk));
		long fromServer = localId("From server");
		// localId gives 0 when no row has the title, so a positive id means the server's task was
		// pulled down.
		assertTrue(fromServer > 0);

		ContentValues edit = new ContentValues();
		edit.put("title", "Call Bob now");
		resolver.update(GtdItemsContract.buildItemUri(String.valueOf(bob)), edit, null, null);
		// Deleting the pulled-down task locally must remove it on the server too, leaving only the
		// two edited titles.
		resolver.delete(GtdItemsContract.buildItemUri(String.valueOf(fromServer)), null, null);
		syncFromToodledoScreen();
		assertEquals("[Buy oat milk, Call Bob now]", serverTitles(api, k));
	}

	@Test
	public void refreshOnTheMainScreenSyncsAfterAFirstSync() throws Exception {
		syncFromToodledoScreen();
		addTask("Water plants", 1);
		GTDItemListActivity main = Robolectric.buildActivity(GTDItemListActivity.class).setup().get();
		int toasts = ShadowToast.shownToastCount();
		shadowOf(main).clickMenuItem(7);
		// Waits up to 400 times 50 ms, about 20 seconds, for a new toast, idling so the background
		// sync's result is posted.
		for (int i = 0; i < 400 && ShadowToast.shownToastCount() == toasts; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(ctx.getString(R.string.sync_success), ShadowToast.getTextOfLatestToast());
		ToodledoApi api = new ToodledoApi(ctx);
		SessionKey k = api.createSession(api.requestToken("me@example.com", "secret"), "secret");
		assertEquals("[Water plants]", serverTitles(api, k));
	}

	@Test
	public void wrongPasswordEndsWithTheFailureMessage() throws Exception {
		ToodledoSync.setPassword(ctx, "wrong");
		String toast = syncFromToodledoScreen();
		assertTrue(toast, toast.startsWith(ctx.getString(R.string.sync_failed) + " - Toodledo Error Code"));
		// A failed sign-in leaves the last sync time at 0.
		assertEquals(0, ToodledoSync.getLastSyncTime(ctx));
	}

	@Test
	public void passwordWithAccentsSignsIn() throws Exception {
		// The password holds a non-ASCII letter, so the sign-in must carry that character intact.
		server.addAccount("jo@example.com", "m\u00f6tley");
		ToodledoSync.setUsername(ctx, "jo@example.com");
		ToodledoSync.setPassword(ctx, "m\u00f6tley");
		assertEquals(ctx.getString(R.string.sync_success), syncFromToodledoScreen());
	}

	@Test
	public void completionDateIsSentNotTheSyncDay() throws Exception {
		// a date whose milliseconds do not fit an int's positive range
		long done = System.currentTimeMillis() - 10L * 86400000L;
		// If the low 32 bits read as a positive int, subtracting 2^31 flips bit 31 so the int cast
		// turns negative; for example, low bits 0x10000000 become 0x90000000. done moves back
		// about 24.9 days and stays in the past.
		if ((int) done > 0)
			done -= 1L << 31;
		ContentValues v = new ContentValues();
		v.put("title", "Filed taxes");
		v.put("completed", 1);
		v.put("completed_date", done);
		resolver.insert(GtdItemsContract.gtdItemsUri, v);

		syncFromToodledoScreen();
		ToodledoApi api = new ToodledoApi(ctx);
		SessionKey k = api.createSession(api.requestToken("me@example.com", "secret"), "secret");
		// Index 1 is the one task this test put on the stub, after element 0. completed is in
		// seconds, so it is scaled to milliseconds and must fall within a day of done.
		long sent = new JSONArray(api.getTasks(k, "fields=note;modafter=0")).getJSONObject(1).getLong("completed");
		assertTrue(Math.abs(sent * 1000 - done) < 86400000L);
	}

	// helpers

	private String syncFromToodledoScreen() throws Exception {
		// Each call builds a fresh screen, since a finished sync closes it, as the isFinishing
		// check asserts.
		SyncToodledoActivity activity = Robolectric.buildActivity(SyncToodledoActivity.class).setup().get();
		activity.findViewById(R.id.toodledo_sync_row).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Blocks for up to 20 seconds on the sync task and fails with a timeout otherwise. The
		// idle after it delivers the task's result to the main thread before the toast is read.
		activity.syncTask.get(20, TimeUnit.SECONDS);
		idle();
		assertTrue(activity.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	private String localTitle(long id) {
		Cursor c = resolver.query(GtdItemsContract.gtdItemsUri, new String[] { "title" }, "_id=?",
				new String[] { String.valueOf(id) }, null);
		// Assumes the row exists; with an empty cursor, getString throws.
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}

	private long localId(String title) {
		Cursor c = resolver.query(GtdItemsContract.gtdItemsUri, new String[] { "_id" }, "title=?",
				new String[] { title }, null);
		long id = c.moveToFirst() ? c.getLong(0) : 0;
		c.close();
		return id;
	}

	private static String serverTitles(ToodledoApi api, SessionKey k) throws Exception {
		JSONArray a = new JSONArray(api.getTasks(k, "fields=note;modafter=0"));
		java.util.List<String> titles = new java.util.ArrayList<String>();
		// Both server helpers skip element 0 of the task array and read tasks from index 1.
		for (int i = 1; i < a.length(); i++)
			titles.add(a.getJSONObject(i).getString("title"));
		java.util.Collections.sort(titles);
		return titles.toString();
	}

	private static String serverId(ToodledoApi api, SessionKey k, String title) throws Exception {
		JSONArray a = new JSONArray(api.getTasks(k, "fields=note;modafter=0"));
		for (int i = 1; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			if (o.getString("title").equals(title))
				return o.getString("id");
		}
		// Returns an empty string when no task has the title.
		return "";
	}
}
