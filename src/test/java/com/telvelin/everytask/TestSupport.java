package com.telvelin.everytask;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelin.everytask.provider.GtdItemsContract;
import com.telvelin.everytask.provider.ListItemsContract;

import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import syncserver.SyncServer;

/** Helpers the Robolectric tests share: tasks and contexts, the main looper, list rows, dialogs, the sync server. */
public final class TestSupport {

	private TestSupport() {
	}

	/** The values of a task with this title in this list, to add more columns to. */
	public static ContentValues taskValues(String title, int list) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("gtd_list_item_id", list);
		return values;
	}

	/** Inserts the task through the ContentResolver and returns its id. */
	public static long insertTask(ContentValues values) {
		return Long.parseLong(GtdItemsContract.getItemId(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(GtdItemsContract.gtdItemsUri, values)));
	}

	/** Inserts a task with this title in this list and returns its id. */
	public static long addTask(String title, int list) {
		return insertTask(taskValues(title, list));
	}

	/** Inserts a context (list item of type 2) with this value and returns its id. */
	public static long addContext(String value) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("value", value);
		values.put("item_type_id", 2);
		resolver.insert(ListItemsContract.listItemsUri, values);
		Cursor c = resolver.query(ListItemsContract.listItemsUri, new String[] { "_id" }, "value=?",
				new String[] { value }, null);
		c.moveToFirst();
		long id = c.getLong(0);
		c.close();
		return id;
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Loaders run on a background thread: idles the main looper until done holds (or ~5 s). */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			idle();
		}
	}

	/**
	 * Runs the main looper until the loaders (on their own threads) have delivered: each round
	 * waits 10 ms of real time for those threads and moves the looper's clock on as much.
	 */
	public static void until(BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			LockSupport.parkNanos(10000000L);
			SystemClock.sleep(10);
			idle();
		}
	}

	/** The task titles of a task list's rows, each followed by ';'. */
	public static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.append(((TextView) row.findViewById(R.id.gtd_list_item_name)).getText()).append(';');
		}
		return names.toString();
	}

	/** The text of a TextView once it shows the expected one (or what it shows after a wait). */
	public static String shown(View root, int id, String expected) {
		TextView view = (TextView) root.findViewById(id);
		until(() -> expected.equals(view.getText().toString()));
		return view.getText().toString();
	}

	/** The view of the dialog fragment with this tag, once it is shown. */
	public static View dialogView(FragmentActivity activity, String tag) {
		until(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		return dialog.getDialog().getWindow().getDecorView();
	}

	/** Scrolls the dialog's list to its last row and back, so the first rows are drawn again. */
	public static void scrollToEndAndBack(View dialog) {
		ListView rows = (ListView) dialog.findViewById(R.id.list);
		rows.setSelection(rows.getAdapter().getCount() - 1);
		until(() -> rows.getFirstVisiblePosition() > 0);
		rows.setSelection(0);
		until(() -> rows.getFirstVisiblePosition() == 0);
	}

	/** Clicks the row of the dialog's list that shows this text. */
	public static void clickListRow(View dialog, String text) {
		ListView list = (ListView) dialog.findViewById(R.id.list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(rowText(list.getAdapter().getItem(i)))) {
				shadowOf(list).performItemClick(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The text a dialog's list row shows for its item. */
	private static String rowText(Object item) {
		if (!(item instanceof Cursor)) return item.toString();
		Cursor c = (Cursor) item;
		int column = c.getColumnIndex("value");
		return c.getString(column < 0 ? c.getColumnIndex("title") : column);
	}

	/** Starts the EveryTask sync server stand-in on a free port and points the app at it. */
	public static SyncServer startSyncServer() throws Exception {
		return startSyncServer(new SyncServer(0));
	}

	/** Starts this server (a test's own variant) and points the app at it. */
	public static SyncServer startSyncServer(SyncServer server) throws Exception {
		server.start();
		System.setProperty("everytask.sync.url", "http://localhost:" + server.getPort());
		return server;
	}

	/** Stops the server startSyncServer started and forgets its address. */
	public static void stopSyncServer(SyncServer server) {
		server.stop();
		System.clearProperty("everytask.sync.url");
	}
}
