/*
 * Runs a two-way sync between the local SQLite tables (GTDItems, ListItems, GTDItemProperty,
 * DeletedItems, DeletedListItems) and the Toodledo web service, calling ToodledoApi with one
 * SessionKey. sync() is the entry point and runs a fixed sequence: read the account timestamps,
 * push and pull contexts, push and pull folders, apply and send task deletions, load id caches,
 * download changed tasks, upload changed and new tasks, then repair local links. The steps share
 * state through fields: lastSync (seconds), syncStart (milliseconds), the server edit timestamps,
 * isPro, and the id caches. buildTaskJson and toContentValues also pass repeatLabel and
 * repeatWeekdays through fields. The last sync time and the folder flag live in the default
 * SharedPreferences and are written only after every step has returned.
 */
package com.telvelin.everytask.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseIntArray;

import com.telvelin.everytask.ListType;
import com.telvelin.everytask.R;
import com.telvelin.everytask.sync.toodledosync.ToodledoApi;
import com.telvelin.everytask.sync.toodledosync.ToodledoAuthException;
import com.telvelin.everytask.hash.SessionKey;
import com.telvelin.everytask.model.ItemTitle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToodledoSync {

	private Context context;
	private SessionKey session;
	private final SQLiteDatabase database;

	/**
	 * Maps tag text to its local ListItems _id. loadTagIds fills it and getOrCreateTagId adds to
	 * it. It is a raw HashMap, so values are cast back to Integer when read.
	 */
	private HashMap tagIds;
	/**
	 * Maps a server context id to a local ListItems _id. It stays null until loadContextIds runs,
	 * and localContextId checks for that.
	 */
	private SparseIntArray contextIds;
	private ToodledoApi api;
	/**
	 * Maps a server status to a local list id; the table is read in both directions. Keys 4 and 5
	 * share value 4, and reverse lookup returns the lowest such key, so list 4 goes back as status
	 * 4.
	 */
	private SparseIntArray statusCodes;
	/**
	 * Maps a server priority to a local priority id. Keys 2 and 3 both map to 15, so buildTaskJson
	 * uses a separate change flag to pick between them on upload.
	 */
	private SparseIntArray priorityCodes;
	/**
	 * Maps reminder minutes to a local reminder id. A get on a minute count not in the table
	 * returns 0, which toContentValues treats as unmapped.
	 */
	private SparseIntArray reminderCodes;
	/**
	 * Last sync time in unix seconds. It is multiplied by 1000 wherever it is compared with
	 * millisecond modified_date columns.
	 */
	private long lastSync;
	/**
	 * Server edit and delete timestamps in seconds, filled by loadServerState and compared with
	 * lastSync to decide which pulls run.
	 */
	private long lastEditContext = 0;
	private long lastEditFolder = 0;
	private long lastEditTask = 0;
	private long lastDeleteTask = 0;
	/**
	 * Milliseconds captured before task downloads. It is the exclusive upper bound in
	 * uploadModifiedTasks and the lower bound in fixLocalLinks.
	 */
	private long syncStart;
	/**
	 * Set from the account info. It gates the parent and children fields on both upload and
	 * download.
	 */
	private boolean isPro;
	/**
	 * Maps a server folder id to the local GTDItems _id of the folder row. An unknown or zero
	 * folder id reads back as 0.
	 */
	private SparseIntArray folderIds;
	/**
	 * Per-task scratch values shared by repeatText, buildTaskJson, toContentValues and
	 * putRepeatValues. They carry repeat rules through the meta field and are reset for each task.
	 */
	private String repeatLabel;
	private String repeatWeekdays;

	/**
	 * Only builds the API client and the three lookup tables; neither the server nor the database
	 * is touched here.
	 */
	public ToodledoSync(final SQLiteDatabase aDatabase, Context c, SessionKey session) {
		database = aDatabase;
		api = new ToodledoApi(c);
		this.context = c;
		this.session = session;

		// Toodledo status -> local list id
		statusCodes = new SparseIntArray();
		statusCodes.put(0, 1);
		statusCodes.put(1, 2);
		statusCodes.put(4, 4);
		statusCodes.put(5, 4);
		statusCodes.put(7, 11);
		statusCodes.put(3, 13);
		statusCodes.put(8, 3);

		// Toodledo priority -> local priority id
		priorityCodes = new SparseIntArray();
		priorityCodes.put(0, 17);
		priorityCodes.put(1, 16);
		priorityCodes.put(2, 15);
		priorityCodes.put(-1, 18);
		priorityCodes.put(3, 15);

		// Toodledo reminder minutes -> local reminder id
		reminderCodes = new SparseIntArray();
		reminderCodes.put(0, 227);
		reminderCodes.put(5, 228);
		reminderCodes.put(10, 229);
		reminderCodes.put(30, 230);
		reminderCodes.put(60, 231);
		reminderCodes.put(1440, 232);

		// These keys map outside the 227 to 232 run but take part in both lookups the same way.
		reminderCodes.put(90, 1);
		reminderCodes.put(120, 2);
		reminderCodes.put(180, 3);
		reminderCodes.put(240, 4);
		reminderCodes.put(2880, 20);
		reminderCodes.put(4320, 30);
		reminderCodes.put(5760, 40);
		reminderCodes.put(7200, 50);
		reminderCodes.put(8640, 60);
		reminderCodes.put(10080, 70);
		reminderCodes.put(20160, 140);
		reminderCodes.put(43200, 300);

	}

	public void sync() throws ToodledoAuthException, JSONException {

		// Stored milliseconds are converted to seconds to match the server timestamps. This is 0
		// before the first sync.
		lastSync = ToodledoSync.getLastSyncTime(context) / 1000;// unix

		loadServerState();

		// delete any contexts marked for deletion
		deleteRemovedContexts();

		// upload new contexts
		pushNewContexts();

		// push renamed contexts
		pushContextRenames();

		// Runs only when the server reports a context edit after the last sync. On a first sync
		// lastSync is 0, so any positive timestamp triggers it.
		if (lastEditContext > lastSync) {
			pullContexts();
		}

		// delete any folders marked for deletion
		deleteRemovedFolders();

		// upload new folders
		pushNewFolders();
		pushFolderRenames();

		// Folders are also pulled when the folder-sync flag has never been set, so the first run
		// fetches them even without a newer server edit.
		if (lastEditFolder > lastSync
				|| ToodledoSync.getFolderSyncDone(context) == 0) {
			pullFolders();
		}

		// download any deleted Tasks
		if (lastDeleteTask > lastSync && lastSync > 0) {
			deleteRemovedTasks();
		}

		// upload removed tasks
		uploadDeletions();

		// cache some tables
		loadTagIds();
		loadContextIds();
		loadFolderIds();

		// get "now" for reference
		Date d = new Date();
		// Taken after the caches load and before any task download, so rows changed by this run
		// fall outside uploadModifiedTasks' window.
		syncStart = d.getTime();

		logSyncTimes();

		// download any modified tasks
		if (lastEditTask > lastSync) {
			downloadModifiedTasks();
		}

		// upload any modified tasks
		uploadModifiedTasks();

		// upload new tasks
		uploadNewTasks();

		// link up new tasks with local ids
		fixLocalLinks();

		// finished
		d = new Date();
		// Written only after all steps return. If any step throws, the previous time stays and the
		// next run covers the same window again.
		ToodledoSync.setLastSyncTime(context, d.getTime());
		ToodledoSync.setFolderSyncDone(context);

	}

	/**
	 * Reads the four edit timestamps and the pro flag from the account JSON. A missing key throws
	 * JSONException, which ends sync before anything is changed.
	 */
	private void loadServerState() throws JSONException {

		String s = api.getAccountInfo(session);

		JSONObject o = new JSONObject(s);
		lastEditContext = o.getLong("lastedit_context");
		lastDeleteTask = o.getLong("lastdelete_task");
		lastEditTask = o.getLong("lastedit_task");
		lastEditFolder = o.getLong("lastedit_folder");
		isPro = false;
		if (o.getInt("pro") > 0)
			isPro = true;

	}

	/**
	 * Works in two passes. The first sends unsent rows on list 5 so they get server ids. The
	 * UPDATE then copies each row's project server id into toodledo_parent. The second pass sends
	 * every row still at toodledo_id 0, including first-pass rows the server returned no id for.
	 */
	private void uploadNewTasks() throws ToodledoAuthException, JSONException {

		// upload projects first
		// select rows with blank toodledo ids
		String sql = context.getString(R.string.Select_Toodledo_Sync)
				+ " where toodledo_id = 0 AND gtd_list_item_id <> 12 AND gtd_list_item_id = 5 AND title <> '' ";

		Cursor c = database.rawQuery(sql, new String[] {});
		try {
			uploadRows(c);
		} finally {
			c.close();
		}

		// fill toodledo_parent
		database
				.execSQL(" UPDATE GTDITems SET toodledo_parent =  (SELECT toodledo_id FROM GTDItems b WHERE GTDItems.project_gtditem_id = b._id ) WHERE toodledo_id = 0 ");

		sql = context.getString(R.string.Select_Toodledo_Sync)
				+ " where toodledo_id = 0 AND gtd_list_item_id <> 12 AND title <> '' ";

		c = database.rawQuery(sql, new String[] {});
		try {
			uploadRows(c);
		} finally {
			c.close();
		}
	}

	/**
	 * Runs after downloads. Rows touched at or after syncStart get project_gtditem_id resolved by
	 * matching toodledo_parent to another row's toodledo_id, and a non-matching parent gives NULL.
	 * The three flag updates after that apply to all rows, with no date filter.
	 */
	private void fixLocalLinks() {
		// fill project_gtditem_id
		String sql = " UPDATE GTDITems SET project_gtditem_id =  (SELECT _id FROM GTDItems b WHERE GTDItems.toodledo_parent = b.toodledo_id AND b.toodledo_id > 0 ) WHERE toodledo_id > 0 AND toodledo_parent > 0  AND modified_date >= "
				+ String.valueOf(syncStart);
		database.execSQL(sql);

		sql = " UPDATE GTDITems SET completed = 1  WHERE completed_date > 0  AND modified_date >= "
				+ String.valueOf(syncStart);
		database.execSQL(sql);

		sql = " UPDATE GTDItems SET toodledo_reminder_sync = 1 WHERE reminder_id <> "
				+ String.valueOf(226);
		database.execSQL(sql);

		sql = " UPDATE GTDItems SET toodledo_repeat_sync = 1 WHERE repeat_id <> "
				+ String.valueOf(221);
		database.execSQL(sql);

		sql = " UPDATE GTDItems SET toodledo_priority_sync = 1 WHERE priority_id <> "
				+ String.valueOf(15);
		database.execSQL(sql);

	}

	/**
	 * Sends rows in batches of 50, so 120 rows go as 50, 50 and 20. Operation 1 puts the local _id
	 * in "ref", which applyAddedIds uses to write the new ids back.
	 */
	private void uploadRows(Cursor c) throws ToodledoAuthException,
			JSONException {

		JSONArray a = new JSONArray();
		int count = 0;
		while (c.moveToNext()) {
			JSONObject o = buildTaskJson(c, 1);
			a.put(o);
			count += 1;
			if (count == 50) {
				applyAddedIds(a);
				count = 0;
				a = new JSONArray();
			}
		}
		if (a.length() > 0)
			applyAddedIds(a);
	}

	/**
	 * Each response element that has an "id" stores it as toodledo_id on the row whose _id equals
	 * "ref". Elements without an id leave the row at 0, so the next run selects it again. A parse
	 * failure is rethrown as ToodledoAuthException.
	 */
	private void applyAddedIds(JSONArray a) throws ToodledoAuthException {

		try {
			// add tasks
			if (a.length() > 0) {
				String response = api.addTasks(session, a.toString());
				try {
					JSONArray results = new JSONArray(response);
					for (int i = 0; i < results.length(); i++) {
						JSONObject obj = results.getJSONObject(i);
						if (obj.has("id")) {
							String sql = " UPDATE GTDItems set toodledo_id = ? where _id = ? ";
							database.execSQL(sql, new Object[] {
									obj.getLong("id"), obj.getLong("ref") });
						}
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
					throw new ToodledoAuthException(ex.toString());
				}
			}
		} catch (ToodledoAuthException ex) {
			throw new ToodledoAuthException(ex.toString());
		}
	}

	/**
	 * Sends the server ids (column 1) of locally deleted tasks in batches of 50.
	 */
	private void uploadDeletions() throws ToodledoAuthException {

		JSONArray a = new JSONArray();
		int count = 0;
		String sql = "select item_id, toodledo_id from DeletedItems where toodledo_id > 0";
		Cursor c = database.rawQuery(sql, new String[] {});

		try {
			while (c.moveToNext()) {
				a.put(c.getString(1));
				count += 1;

				if (count == 50) {
					sendDeletions(a);
					a = new JSONArray();
					count = 0;
				}

			}
			if (a.length() > 0) {
				sendDeletions(a);
			}
		} finally {
			c.close();
		}

	}

	/**
	 * DeletedItems rows are removed only after deleteTasks returns. If it throws, the rows stay
	 * for the next run. optLong parses the string entries put in by uploadDeletions.
	 */
	private void sendDeletions(JSONArray a) throws ToodledoAuthException {

		try {
			if (a.length() > 0) {
				api.deleteTasks(session, a.toString());

				// clear out the rows just sent
				String sql = " DELETE FROM DeletedItems WHERE toodledo_id = ? ";
				for (int i = 0; i < a.length(); i++)
					database.execSQL(sql, new Object[] { a.optLong(i) });
			}
		} catch (ToodledoAuthException ex) {
			throw new ToodledoAuthException(ex.toString());
		}
	}

	/**
	 * The modafter value is the last sync time in unix seconds; on a first sync comp=0 is added to the
	 * request.
	 */
	private void downloadModifiedTasks() throws JSONException {

		String lastedit = String
				.valueOf(ToodledoSync.getLastSyncTime(context) / 1000);
		String s = "";
		String args = "";

		if (this.lastSync == 0)
			args = ";comp=0";

		s = api
				.getTasks(
						session,
						"fields=tag,context,parent,children,duedate,startdate,duetime,starttime,remind,repeat,status,priority,note,meta,repeatfrom,folder;modafter="
								+ lastedit + args);

		// An empty response means there is nothing to apply.
		if (s.length() == 0)
			return;

		JSONArray a = new JSONArray(s);
		int i;

		// matchingRows starts each received id at 0 and is overwritten with the local _id when a
		// row is found, so a 0 left afterwards marks a new task. positions maps each id to its
		// array index.
		SparseIntArray matchingRows = new SparseIntArray();
		SparseIntArray positions = new SparseIntArray();

		String idList = "";
		// build list of tasks received, tasks start at index 1
		for (i = 1; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);

			logDates(o);

			if (idList.length() == 0) {
				idList += String.valueOf(o.getLong("id"));
			} else {
				idList += "," + String.valueOf(o.getLong("id"));
			}

			// set up integer array to track existing rows
			matchingRows.put(o.getInt("id"), 0);
			positions.put(o.getInt("id"), i);
		}

		String sql = " SELECT _id, toodledo_id, modified_date FROM GTDItems WHERE toodledo_id in ("
				+ idList + ")";
		Cursor c = database.rawQuery(sql, new String[] {});

		try {
			// check local items against tasks received
			while (c.moveToNext()) {

				// Maps a server id back to its response element by the position recorded above.
				final JSONObject o = a.getJSONObject(positions.get(c.getInt(1)));
				long modified = o.getLong("modified");
				matchingRows.put(c.getInt(1), c.getInt(0));

				// update if the server copy is newer than the local item
				if (modified > c.getLong(2) / 1000)
					updateTask(o, c.getInt(0));
			}
		} finally {
			c.close();
		}

		// insert any new tasks
		for (i = 1; i < a.length(); i++) {

			JSONObject o = a.getJSONObject(i);

			// tasks without a matching local row are new
			if (matchingRows.get(o.getInt("id")) == 0)
				insertTask(o);
		}

	}

	/**
	 * Uploads rows that have a server id and satisfy lastSync*1000 < modified_date < syncStart, in
	 * batches of 50. A row whose JSON fails to build is skipped and the batch goes on. The
	 * editTasks responses are not read.
	 */
	private void uploadModifiedTasks() {

		JSONArray a = new JSONArray();
		int count = 0;

		String sql = context.getString(R.string.Select_Toodledo_Sync)
				+ " where modified_date > " + String.valueOf(lastSync * 1000)
				+ " and modified_date < " + String.valueOf(syncStart)
				+ " and toodledo_id > 0 AND gtd_list_item_id <> 12 AND title <> '' ";
		Cursor c = database.rawQuery(sql, new String[] {});

		while (c.moveToNext()) {

			try {
				JSONObject o = buildTaskJson(c, 2);
				a.put(o);
				count += 1;

				if (count == 50) {
					api.editTasks(session, a.toString());
					a = new JSONArray();
					count = 0;
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
				continue;
			}
		}

		c.close();

		if (a.length() > 0)
			api.editTasks(session, a.toString());
	}

	/**
	 * Asks for server deletions since the stored sync time. Each returned id removes both the task
	 * row and any pending DeletedItems row, and element 0 is skipped as in the download.
	 */
	private void deleteRemovedTasks() throws ToodledoAuthException {

		String lastdelete = String.valueOf(ToodledoSync
				.getLastSyncTime(context) / 1000);
		String s = "";

		try {
			s = api.getDeletedTasks(session, lastdelete);
		} catch (ToodledoAuthException ex) {
			throw new ToodledoAuthException(ex.toString());
		}

		if (s.length() == 0)
			return;

		try {
			JSONArray a = new JSONArray(s);
			int i;

			for (i = 1; i < a.length(); i++) {

				JSONObject o = a.getJSONObject(i);

				// delete gtditems records, deleted items records
				long deletedId = o.getLong("id");
				String sql = " DELETE FROM GTDItems WHERE toodledo_id = ? ";
				database.execSQL(sql, new Object[] { deletedId });
				sql = " DELETE FROM DeletedItems WHERE toodledo_id = ? ";
				database.execSQL(sql, new Object[] { deletedId });
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			throw new ToodledoAuthException(ex.toString());
		}
	}

	/**
	 * Operation 1 builds an add request keyed by "ref" (local _id, column 0); any other value
	 * builds an edit keyed by "id" (server id, column 16). The column indexes follow the
	 * R.string.Select_Toodledo_Sync query, so reordering that query breaks every read here.
	 */
	private JSONObject buildTaskJson(Cursor c, int operation)
			throws JSONException {
		JSONObject o = new JSONObject();

		if (operation == 1)
			o.put("ref", c.getString(0));
		else
			o.put("id", c.getString(16));

		String title = "";

		if (!c.isNull(1))
			title = c.getString(1);
		// A title longer than 255 characters is cut to its first 254.
		if (title.length() > 255)
			title = title.substring(0, 254);
		o.put("title", title);
		o.put("note", c.getString(2));

		int listType = c.getInt(3);
		int projectStatus = c.getInt(13);
		int keptStatus = -1;
		int status;
		String projflag = "0";

		// projects are sent with status 2 or 6 depending on their project status
		if (operation == 1) {
			if (listType == ListType.PROJECT.getId()) {
				projflag = "1";
				if (projectStatus == 216)
					status = 2;
				else
					status = 6;
			} else {
				status = keptStatus;
			}
		} else {

			status = c.getInt(17);

			if (listType == ListType.NEXT.getId() && (status == 6 || status == 2))
				keptStatus = status;

			if (listType == ListType.PROJECT.getId()) {
				projflag = "1";
				if (status == 6 || status == 2 || status == -1) {
					if (projectStatus == 216)
						status = 2;
					else
						status = 6;
				} else if (status > -1) {
					projflag = "1";
				} else {
					status = keptStatus;
				}
			} else {
				status = keptStatus;
			}
		}

		// otherwise derive the status from the local list
		if (status == -1)
			status = Integer.valueOf(statusFromListId(listType));

		o.put("status", status);

		// Only pro accounts send parent (column 23), with 0 when it is null.
		if (isPro) {
			if (!c.isNull(23))
				o.put("parent", c.getInt(23));
			else
				o.put("parent", 0);
		}

		// getRawOffset is the standard zone offset without daylight saving. A due time is sent as
		// (offset + local millis) / 1000, so with offset 3,600,000 and due 1,000,000,000 ms
		// duetime is 1,003,600. toContentValues subtracts the offset again to get the original
		// value back.
		final int offset = TimeZone.getDefault().getRawOffset();
		long l = 0;
		long toodledoTime = 0;

		if (!c.isNull(5)) {
			l = c.getLong(5);
			if (l > 0) {
				if (c.getInt(6) == 1) {
					toodledoTime = (offset + l) / 1000;
				}
				// Dates are sent as the day from toDayNoonMillis in seconds, separately from the
				// optional time.
				l = toDayNoonMillis(l) / 1000;
			}
		}

		o.put("duetime", toodledoTime);
		o.put("duedate", l);

		l = 0;
		toodledoTime = 0;

		if (!c.isNull(7)) {
			l = c.getLong(7);
			if (l > 0) {
				if (c.getInt(8) == 1) {
					toodledoTime = (offset + l) / 1000;
				}
				l = toDayNoonMillis(l) / 1000;
			}
		}
		o.put("starttime", toodledoTime);
		o.put("startdate", l);

		// completed items without a date use the sync start
		l = 0;
		// A row marked completed (column 27) sends its completed date (column 11) as a day value,
		// falling back to the sync start day when no date is stored.
		int iscompleted = 0;
		if (!c.isNull(27))
			iscompleted = c.getInt(27);

		if (!c.isNull(11) && iscompleted == 1)
			if (c.getLong(11) > 0) {
				l = toDayNoonMillis(c.getLong(11)) / 1000;
			}

		if (iscompleted == 1 && l == 0) {
			l = toDayNoonMillis(syncStart) / 1000;
		}

		o.put("completed", l);

		// The local priority id is in column 9, and a null column sends -1. Id 0 becomes -1, which
		// is not a table value, so it is sent as -1. Id 15 is sent as 3 when the change flag
		// (column 26) is 0 and as 2 otherwise. Other ids use reverse lookup, for example 16 gives
		// 1, 17 gives 0 and 18 gives -1.
		int priority = -1;
		if (!c.isNull(9)) {
			priority = c.getInt(9);
			int priorityChanged = c.getInt(26);

			boolean isNone = (priority == 0);

			if (isNone) {
				priority = -1;
			}
			if (priority == 15) {
				if (priorityChanged == 0) {
					priority = 3;
				} else {
					priority = 2;
				}
			} else {
				priority = Integer.valueOf(priorityFromId(priority));
			}
		}
		o.put("priority", priority);

		c.getInt(15);
		c.getInt(25);
		// A period type above -1 (column 28) builds the repeat text. This call also sets
		// repeatLabel and repeatWeekdays for the meta string below.
		int repeatPeriodType = c.getInt(28);
		String repeat = "";
		repeatLabel = "";
		repeatWeekdays = "";

		if (repeatPeriodType > -1) {

			String weekdays = "";
			int repeatFromPeriod = c.getInt(31);

			if (!c.isNull(30))
				weekdays = c.getString(30);

			repeat = repeatText(repeatPeriodType, c.getInt(29), repeatFromPeriod,
					weekdays);
		}

		o.put("repeat", repeat);
		o.put("repeatfrom", c.getInt(31));

		// Reminder id 226 is treated as none. Any other id sends its minutes, for example 229
		// sends 10. With 226, remind is sent as 0 only if the change flag (column 24) is 1;
		// otherwise the key is left out of the JSON.
		int reminderIdChanged = c.getInt(24);
		int reminderId = c.getInt(14);

		if (reminderId != 226) {
			o.put("remind", reminderFromId(reminderId));
		} else {
			if (reminderIdChanged == 1) {
				o.put("remind", 0);
			}
		}

		if (!c.isNull(20)) {
			String tag = c.getString(20);
			// A tag longer than 64 characters is cut to its first 63 and then trimmed.
			if (tag.length() > 64)
				tag = tag.substring(0, 63);
			o.put("tag", tag.trim());
		} else
			o.put("tag", "");

		int toodledoContextId = 0;
		String otherContexts = "";
		if (!c.isNull(22))
			toodledoContextId = c.getInt(22);

		// Column 21, when not null, overrides column 22 as the context sent.
		if (!c.isNull(21))
			toodledoContextId = c.getInt(21);

		o.put("context", toodledoContextId);

		if (!c.isNull(33))
			o.put("folder", c.getInt(33));
		else
			o.put("folder", 0);

		// Lists the task's other local context ids so they travel in meta.
		otherContexts = this.contextIdsExcept(toodledoContextId, c.getInt(0));

		String waitingfor = "";
		if (!c.isNull(10))
			waitingfor = c.getString(10);

		int linkToParent = 0;
		if (!c.isNull(23))
			linkToParent = c.getInt(23);

		int projectId = 0;
		if (!c.isNull(4))
			projectId = c.getInt(4);

		// meta holds the project flag, other contexts, waiting for, project id,
		// toodledo parent, repeat label and weekdays
		String meta = projflag + "~~" + otherContexts + "~~" + waitingfor
				+ "~~" + String.valueOf(projectId) + "~~"
				+ String.valueOf(linkToParent) + "~~" + this.repeatLabel + "~~"
				+ this.repeatWeekdays;

		// The parts are read back by position after splitting on "~~", so their order must match
		// toContentValues and saveTaskLinks. A task with nothing set gives "0~~~~~~0~~0~~~~".
		// String.split drops the trailing empty parts, leaving ["0","","","0","0"], and the length
		// checks on the download side allow for that.
		o.put("meta", meta);

		return o;

	}

	/**
	 * Returns the comma-separated local ListItems ids of the item's context links (item_type_id
	 * 2), leaving out the one that matches the main server context. If the cache is not loaded the
	 * main id is 0, so no link is left out.
	 */
	private String contextIdsExcept(int toodledoContextId, int gtdItemId) {

		String otherContexts = "";

		int mainContextId = this.localContextId(toodledoContextId);

		String sql = " SELECT list_item_id FROM GTDItemProperty li, ListItems l WHERE gtditem_id = "
				+ String.valueOf(gtdItemId)
				+ " AND l._id = li.list_item_id  AND l.item_type_id = 2 ";

		Cursor cIn = database.rawQuery(sql, null);
		while (cIn.moveToNext()) {
			if (mainContextId != cIn.getInt(0)) {
				if (otherContexts.length() > 0)
					otherContexts += "," + cIn.getString(0);
				else
					otherContexts = cIn.getString(0);
			}
		}
		cIn.close();

		return otherContexts;
	}

	// dates arrive in seconds; the device's raw zone offset is subtracted
	private ContentValues toContentValues(JSONObject obj) throws JSONException {

		// Builds a GTDItems row from one server task. It returns null for statuses 9 and 10, and
		// callers then skip the task.
		ContentValues c = new ContentValues();

		c.put("toodledo_id", obj.getString("id"));
		c.put("title", obj.getString("title"));
		c.put("notes", obj.getString("note"));

		// make sure the list item type is allowed
		int status = obj.getInt("status");
		if (status == 9 || status == 10) {
			return null;
		}

		int haschildren = 0;

		// children is read only for pro accounts; otherwise the task counts as childless.
		if (isPro)
			haschildren = obj.getInt("children");

		String[] meta = obj.getString("meta").split("~~");
		String isProject = meta[0];
		String waitingFor = "";
		int projectId = 0;
		int linkToParent = 0;
		repeatLabel = "";
		repeatWeekdays = "";

		if (meta.length > 2)
			waitingFor = meta[2];

		if (meta.length > 3)
			projectId = Integer.valueOf(meta[3]);

		if (meta.length > 4)
			linkToParent = Integer.valueOf(meta[4]);

		if (meta.length > 5)
			repeatLabel = meta[5];

		if (meta.length > 6)
			repeatWeekdays = meta[6];

		// Non-pro accounts take the parent link from meta[4]. Pro accounts take it from the
		// server's parent field further down.
		if (!isPro)
			c.put("toodledo_parent", linkToParent);

		// A project id from meta is written directly only when there is no parent link. Otherwise
		// fixLocalLinks resolves the project through toodledo_parent.
		if (!isPro && projectId > 0 && linkToParent == 0) {
			c.put("project_gtditem_id", projectId);
		}

		c.put("waiting_for", waitingFor);

		// A task becomes a project when it has children or its meta flag is "1". Status 2 or 6
		// then chooses project_status 216 or 217.
		if (haschildren <= 0 && !isProject.equals("1")) {
			c.put("gtd_list_item_id", listIdFromStatus(status));
		} else {
			c.put("gtd_list_item_id", ListType.PROJECT.getId());

			if (status == 2)
				c.put("project_status", 216);
			if (status == 6)
				c.put("project_status", 217);
		}
		c.put("toodledo_status", status);

		int linkParent = 0;

		if (isPro)
			linkParent = obj.getInt("parent");

		// managed by toodledo
		if (isPro)
			c.put("toodledo_parent", linkParent);

		final int offset = TimeZone.getDefault().getRawOffset();
		long l = obj.getLong("duedate");
		long toodledoTime = obj.getLong("duetime");

		int dueTimePresent = 0;
		long adjustedTime = 0;
		// A time wins over a bare date. Example: duetime 1,003,600 s with offset 3,600,000 gives
		// 1,003,600,000 - 3,600,000 = 1,000,000,000 ms, and due_time_present is set to 1.
		if (toodledoTime > 0) {
			dueTimePresent = 1;
			adjustedTime = (toodledoTime * 1000) - offset;
		} else {
			if (l > 0) {
				adjustedTime = (l * 1000) - offset;
			}
		}
		c.put("due_date", adjustedTime);
		c.put("due_time_present", dueTimePresent);

		l = obj.getLong("startdate");
		toodledoTime = obj.getLong("starttime");

		int startTimePresent = 0;
		long startTime = 0;
		if (toodledoTime > 0) {
			startTimePresent = 1;
			startTime = (toodledoTime * 1000) - offset;
		} else {
			if (l > 0)
				startTime = (l * 1000) - offset;
		}
		c.put("start_date", startTime);
		c.put("start_time_present", startTimePresent);

		l = obj.getLong("completed");

		if (l > 0) {
			c.put("completed", 1);
			l = (l * 1000) - offset;
		} else {
			c.put("completed", 0);
			l = 0;
		}
		c.put("completed_date", l);

		int priority = obj.getInt("priority");

		// Server priorities 2 and 3 both map to 15, so this flag keeps which one arrived;
		// buildTaskJson reads it back. A priority not in the table maps to 0.
		if (priority == 3) {
			c.put("toodledo_priority_sync", 0);
		} else {
			c.put("toodledo_priority_sync", 1);
		}
		c.put("priority_id", priorityId(priority));

		int reminder = obj.getInt("remind");
		int reminderId = 226;

		// Minute counts missing from the table leave reminder_id at 226 with the flag cleared. For
		// example, 45 minutes has no entry, so the task gets no reminder.
		if (reminder > 0) {
			if (reminderId(reminder) == 0) {
				c.put("toodledo_reminder_sync", 0);
			} else {
				reminderId = reminderId(reminder);
				c.put("toodledo_reminder_sync", 1);
			}
		}

		c.put("reminder_id", reminderId);

		// reminder time is relative to the due date
		if (reminderId != 226)
			c.put("reminder_time", TaskHelper.computeReminderTime(
					adjustedTime, reminderId));

		String repeat = obj.getString("repeat");

		c.put("repeat_from_period", obj.getInt("repeatfrom"));
		// putRepeatValues uses repeatLabel and repeatWeekdays, which were set from meta earlier in
		// this call.
		putRepeatValues(repeat, c);

		c.put("toodledo_context", obj.getInt("context"));

		// A folder id missing from folderIds, including 0, stores area_id 0.
		c.put("area_id", folderIds.get(obj.getInt("folder")));

		return c;

	}

	/**
	 * An insert failure is only printed, so that task is skipped and the rest of the download goes
	 * on.
	 */
	private void insertTask(JSONObject obj) throws JSONException {
		ContentValues c = toContentValues(obj);

		if (c != null) {
			try {
				int id = (int) database.insertOrThrow("GTDItems",
						null, c);
				saveTaskLinks(obj, id);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	private void updateTask(final JSONObject obj, int localId)
			throws JSONException {

		ContentValues j = toContentValues(obj);

		if (j != null) {
			database.update("GTDItems", j, " _id = "
					+ String.valueOf(localId), new String[] {});
			saveTaskLinks(obj, localId);
		}
	}

	/**
	 * Replaces the row's tag and context links with the server's values. The context list is
	 * meta[1] (other local ids) plus the local id of the server's main context, so "7,9" with a
	 * main context cached as 4 becomes "7,9,4".
	 */
	private void saveTaskLinks(final JSONObject obj, int localId)
			throws JSONException {

		// write tag links
		String tags = obj.getString("tag");
		replaceTaskTags(tags, localId);

		// write context links
		String[] meta = obj.getString("meta").split("~~");
		String contexts = "";
		if (meta.length > 1)
			contexts = meta[1];

		int toodledoContextId = obj.getInt("context");

		if (toodledoContextId > 0) {
			int localContextId = localContextId(toodledoContextId);

			if (contexts.length() > 0) {
				contexts += "," + String.valueOf(localContextId);
			} else {
				contexts = String.valueOf(localContextId);
			}
		}

		replaceTaskContexts(contexts, localId);
	}

	/**
	 * Pro accounts log parent and children. The formatted dates below are not stored or logged.
	 */
	private void logDates(JSONObject o) throws JSONException {

		if (isPro)
			Log.d("TDSync", "parent : " + o.getString("parent"));

		if (isPro && o.has("children"))
			Log.d("TDSync", "children : " + o.getString("children"));

		Date d = new Date(o.getLong("duedate") * 1000);
		final int offset = TimeZone.getDefault().getRawOffset();
		DateHelper.formatDate(context, d);

		d = new Date(o.getLong("duetime") * 1000);
		DateHelper.formatDate(context, d);

		d = new Date((o.getLong("duetime") * 1000) - offset);
		DateHelper.formatDate(context, d);

		d = new Date();
		d.setHours(12);

		d = new Date(d.getTime() + offset);

	}

	private void logSyncTimes() {

		SimpleDateFormat ft = new SimpleDateFormat("ss");
		Date d = new Date(lastSync * 1000);
		DateHelper.formatDate(context, d);
		d = new Date(lastEditTask * 1000);
		DateHelper.formatDate(context, d);

	}

	// getters for single normalized table values

	private void loadTagIds() {
		// When two tags share the same text, the later row's id wins.
		tagIds = new HashMap();

		String sql = "select _id, value from ListItems where item_type_id = 4 ";
		Cursor c = database.rawQuery(sql, new String[] {});

		while (c.moveToNext())
			tagIds.put(c.getString(1), c.getInt(0));

		c.close();

	}

	private void loadContextIds() {
		contextIds = new SparseIntArray();

		// Keyed by toodledo_id, so local contexts still at 0 all share key 0 and the last one read
		// wins.
		String sql = "select _id, toodledo_id, value from ListItems where item_type_id = 2 ";
		Cursor c = database.rawQuery(sql, new String[] {});

		while (c.moveToNext())
			contextIds.put(c.getInt(1), c.getInt(0));

		c.close();

	}

	private void loadFolderIds() {
		folderIds = new SparseIntArray();

		// Rows with list id 12 and horizon level 218 are the folder rows throughout this class.
		String sql = "select _id, toodledo_id from GTDItems where gtd_list_item_id = 12 and horizon_level = 218 and toodledo_id > 0";
		Cursor c = database.rawQuery(sql, new String[] {});

		while (c.moveToNext())
			folderIds.put(c.getInt(1), c.getInt(0));

		c.close();

	}

	// getters for tags

	private int getOrCreateTagId(String tag) {
		// Looks in the cache first. A new tag gets a ListItems row and is cached, so later tasks
		// in the same sync reuse its id.
		int newId;

		if (tagIds.containsKey(tag)) {
			newId = (Integer) tagIds.get(tag);
		} else {
			// add tag
			ContentValues c = new ContentValues();
			c.put("item_type_id", 4);
			c.put("value", tag);
			c.put("has_changed", 0);
			newId = (int) database.insertOrThrow("ListItems", null, c);

			tagIds.put(tag, newId);
		}
		return newId;
	}

	private void replaceTaskTags(String tagString, int id) {

		// All tag links of the item are removed before the server list is inserted, so tags
		// dropped on the server disappear locally.
		String sql = " DELETE FROM GTDItemProperty WHERE list_item_id in ( SELECT _id FROM ListItems WHERE item_type_id = 4 )  AND gtditem_id = "
				+ String.valueOf(id);
		database.execSQL(sql);

		// "home, work," splits into "home" and " work" (the trailing empty part is dropped), and
		// trimming gives "home" and "work". Blank entries are skipped.
		String[] tags = tagString.trim().split(",");

		ContentValues c = new ContentValues();

		for (int i = 0; i < tags.length; i++) {

			if (tags[i].trim().length() > 0) {

				c.clear();
				c.put("gtditem_id", id);
				c.put("list_item_id", getOrCreateTagId(tags[i]
						.trim()));
				database.insertOrThrow("GTDItemProperty", null, c);
			}
		}

	}

	private void replaceTaskContexts(String contexts, int id) {

		String sql = " DELETE FROM GTDItemProperty WHERE list_item_id in ( SELECT _id FROM ListItems WHERE item_type_id = 2 )  AND gtditem_id = "
				+ String.valueOf(id);
		database.execSQL(sql);

		// Entries are local ListItems ids, not names, and are inserted as given after trimming.
		String[] contextArray = contexts.trim().split(",");

		ContentValues c = new ContentValues();

		for (int i = 0; i < contextArray.length; i++) {

			if (contextArray[i].length() > 0) {

				c.clear();
				c.put("gtditem_id", id);
				c.put("list_item_id", contextArray[i].trim());
				database.insertOrThrow("GTDItemProperty", null, c);
			}
		}

	}

	// other conversion methods

	private int localContextId(int toodledocontext) {
		// Returns 0 when the cache is not loaded or the server id is unknown.
		if (contextIds != null) {

			return contextIds.get(toodledocontext);
		}
		return 0;
	}

	private String listIdFromStatus(int status) {

		String s;

		// A status missing from the table maps to list 2. Example: status 0 gives "1", and status
		// 6 gives "2".
		if (statusCodes.get(status) == 0) {
			s = String.valueOf(2);
		} else {
			s = String.valueOf((statusCodes.get(status)));
		}

		return s;

	}

	private String statusFromListId(int listId) {

		// Reverse lookup returns the first key with the value. A list id missing from the table
		// gives "0".
		int i = statusCodes.indexOfValue(listId);
		if (i < 0)
			return String.valueOf(0);
		else
			return String.valueOf(statusCodes.keyAt(i));

	}

	private int priorityId(int tpriority) {

		// An unknown server priority maps to 0.
		return priorityCodes.get(tpriority);

	}

	private String priorityFromId(int id) {

		// A priority id missing from the table gives "-1".
		int i = priorityCodes.indexOfValue(id);
		if (i < 0)
			return String.valueOf(-1);
		else
			return String.valueOf(priorityCodes.keyAt(i));

	}

	/**
	 * Returns the text for the server repeat field and sets repeatLabel and repeatWeekdays for
	 * meta. Example: periodType 3, periodNumber 2, weekdays "Mon,Wed" gives "" with label
	 * "Every 2 week" and weekdays "Mon,Wed"; periodNumber 1 gives "Every Mon,Wed".
	 */
	private String repeatText(int periodType, int periodNumber, int repeatFromPeriod,
			String weekdays) {

		String repeatText = "";
		repeatLabel = "";
		repeatWeekdays = "";

		if (weekdays == null)
			weekdays = "";

		// Day, month and year go into the server repeat text. Minutes and hours have only a label,
		// for example periodType 0 with number 15 gives label "Every 15 min" and an empty text.
		if (periodType == 2 || periodType == 4 || periodType == 6 || periodType == 0 || periodType == 1) {

			String add = "";
			switch (periodType) {
			case 2:
				add = "day";
				break;
			case 4:
				add = "month";
				break;
			case 6:
				add = "year";
				break;
			case 0:
				add = "min";
				break;
			case 1:
				add = "hrs";
				break;
			}

			// minutes and hours only travel in the meta field
			if (periodType == 0 || periodType == 1) {
				repeatLabel = "Every " + String.valueOf(periodNumber) + " " + add;
			} else {
				repeatText = "Every " + String.valueOf(periodNumber) + " " + add;
			}

		}

		if (periodType == 5) {

			// periodNumber indexes R.array.repeat_period_number, so it must lie within that array.
			repeatText = "The "
					+ context.getResources()
							.getStringArray(R.array.repeat_period_number)[periodNumber]
							.toLowerCase() + " " + weekdays + " each month";

		}

		// Weekly repeats with weekdays fit the server text only at one week. Other intervals keep
		// the label and weekdays in meta, and without weekdays the plain "Every N week" text is
		// used.
		if (periodType == 3) {
			if (weekdays.trim().length() > 0) {
				if (periodNumber == 1) {
					repeatText = "Every " + weekdays;
				} else {
					repeatLabel = "Every " + String.valueOf(periodNumber) + " week";
					repeatWeekdays = weekdays;
				}
			} else {
				repeatText = "Every " + String.valueOf(periodNumber) + " week";
			}
		}

		return repeatText;

	}

	private void putRepeatValues(String repeatText, ContentValues c) {

		String[] parts;
		int periodType = -1;
		int periodNumber = 0;
		String weekdays = "";

		// An empty server repeat falls back to the label from meta. For example, label "Every 3
		// hrs" gives type 1 and number 3. With neither present, only repeat_period_type -1 is
		// written.
		if (repeatText.trim().length() <= 0) {
			if (repeatLabel.trim().length() > 0) {
				repeatText = repeatLabel;
				weekdays = repeatWeekdays;
			} else {
				c.put("repeat_period_type", periodType);
				return;
			}
		}

		parts = repeatText.split(" ");

		if (parts.length < 2) {
			c.put("repeat_period_type", -1);
		} else {

			String one = parts[0].trim().toLowerCase();
			String two = parts[1].trim().toLowerCase();
			String three = "";

			if (parts.length > 2)
				three = parts[2].trim().toLowerCase();

			// The checks run in order and a later match overrides an earlier one. "Every 2 weeks"
			// sets type 3 and number 2. A unit that matches none leaves type -1 but still stores
			// the number.
			if (one.equals("every") && isAllDigits(parts[1])) {
				if (three.indexOf("day") > -1)
					periodType = 2;
				if (three.indexOf("month") > -1)
					periodType = 4;
				if (three.indexOf("year") > -1)
					periodType = 6;
				if (three.indexOf("week") > -1)
					periodType = 3;
				if (three.indexOf("hrs") > -1)
					periodType = 1;
				if (three.indexOf("min") > -1)
					periodType = 0;
				periodNumber = Integer.valueOf(parts[1]);
			}

			// A non-numeric second word is read as a weekday list: "Every Mon,Wed" gives weekdays
			// "Mon,Wed" and number 1. The replace is case-sensitive, so only "Every " with a
			// capital E is removed.
			if (one.equals("every") && !isAllDigits(parts[1])) {
				periodType = 3;
				weekdays = repeatText.replace("Every ", "");
				if (weekdays.equals("weekday"))
					weekdays = "Mon,Tue,Wed,Thu,Fri";

				if (weekdays.equals("weekend"))
					weekdays = "Sat,Sun";

				periodNumber = 1;
			}

			// The second word is matched against the same R.array.repeat_period_number entries
			// repeatText used, which gives back the index; the third word holds the weekdays.
			if (one.equals("the")) {
				periodType = 5;
				String[] numbers = context.getResources().getStringArray(
						R.array.repeat_period_number);

				for (int i = 0; i < numbers.length; i++) {
					if (numbers[i].toLowerCase().equals(two)) {
						periodNumber = i;
					}
				}
				weekdays = parts[2];
			}

			c.put("repeat_period_type", periodType);
			c.put("repeat_period_number", periodNumber);
			c.put("repeat_weekdays", weekdays);

		}

	}

	/**
	 * Returns false for an empty string. "12" gives true and "1a" gives false.
	 */
	private boolean isAllDigits(String s) {
		boolean allDigits = false;

		for (int i = 0, len = s.length(); i < len; i++) {
			if (!Character.isDigit(s.charAt(i))) {
				allDigits = false;
				break;
			} else {
				allDigits = true;
			}
		}
		return allDigits;
	}

	private int reminderId(int minutes) {

		return reminderCodes.get(minutes);

	}

	/**
	 * Reverse lookup: 229 gives "10", and an id missing from the table, such as 226, gives "0".
	 */
	private String reminderFromId(int id) {

		int i = reminderCodes.indexOfValue(id);
		if (i < 0)
			return "0";
		else
			return String.valueOf(reminderCodes.keyAt(i));

	}

	/**
	 * Takes DateHelper.stripTime's value, sets the hour to 12 in the default zone with
	 * Date.setHours, then adds the raw offset. buildTaskJson uses this for every date it sends.
	 */
	private long toDayNoonMillis(long dateTime) {

		int offset = TimeZone.getDefault().getRawOffset();
		long l = DateHelper.stripTime(new Date(dateTime));
		Date d = new Date(l);
		d.setHours(12);

		return new Date(d.getTime() + offset).getTime();
	}

	// sync preferences

	public static long getLastSyncTime(Context c) {
		// Returns 0 until a sync has finished, which marks the first sync throughout this class.
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(c);

		return settings.getLong("com.telvelin.everytask.toodledo.lastsynctime", 0);
	}

	public static void setLastSyncTime(Context c, long date) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(c);
		SharedPreferences.Editor prefsEditor = settings.edit();
		prefsEditor.putLong("com.telvelin.everytask.toodledo.lastsynctime", date);
		// commit writes synchronously, so the value is stored when sync returns.
		prefsEditor.commit();
	}

	public static long getFolderSyncDone(Context c) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(c);

		// Reads 0 until setFolderSyncDone stores 1.
		return settings.getLong("com.telvelin.everytask.toodledo.foldersyncdone", 0);
	}

	public static void setFolderSyncDone(Context c) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(c);
		SharedPreferences.Editor prefsEditor = settings.edit();
		prefsEditor.putLong("com.telvelin.everytask.toodledo.foldersyncdone", 1);
		prefsEditor.commit();
	}

	public static String getUsername(Context c) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(c);

		return settings.getString("com.telvelin.everytask.toodledo.username", "");
	}

	public static void setUsername(Context c, String username) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(c);
		SharedPreferences.Editor prefsEditor = settings.edit();
		prefsEditor.putString("com.telvelin.everytask.toodledo.username", username);
		prefsEditor.commit();
	}

	public static String getPassword(Context c) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(c);

		return settings.getString("com.telvelin.everytask.toodledo.password", "");
	}

	public static void setPassword(Context c, String password) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(c);
		SharedPreferences.Editor prefsEditor = settings.edit();
		prefsEditor.putString("com.telvelin.everytask.toodledo.password", password);
		prefsEditor.commit();
	}

	// syncing of contexts and folders
	private void deleteRemovedContexts() throws ToodledoAuthException {

		// Messages containing "Toodledo Error Code 4" are tolerated. Any other error closes the
		// cursor and rethrows, so the pending rows stay for the next run. The DELETE at the end
		// clears every DeletedListItems row that has a server id.
		String sql = "select toodledo_id from DeletedListItems where item_type_id = 2 and toodledo_id > 0";
		Cursor cr = database.rawQuery(sql, new String[] {});
		int todId;

		while (cr.moveToNext()) {

			todId = cr.getInt(0);

			try {
				api.deleteContext(session, todId);
			} catch (ToodledoAuthException e) {
				if (e.getMessage().indexOf("Toodledo Error Code 4") > -1) {
					// error code 4 is tolerated
					e.printStackTrace();
				} else {
					cr.close();
					throw new ToodledoAuthException(e.getMessage());
				}

			}
		}
		cr.close();
		sql = "DELETE FROM deletedlistitems WHERE toodledo_id > 0 ";
		database.execSQL(sql);
	}

	private void pushNewContexts() throws ToodledoAuthException {

		// Blank names are skipped and keep toodledo_id 0, so they are selected again on later
		// runs.
		String sql = "select _id, value from ListItems where item_type_id = 2 and toodledo_id = 0";
		Cursor cr = database.rawQuery(sql, new String[] {});
		String value;
		while (cr.moveToNext()) {

			value = cr.getString(1);

			try {
				if (value.trim().length() > 0) {
					// The new server id is stored and has_changed cleared, so pushContextRenames
					// does not send this context again.
					ItemTitle it = api.addContext(session, value);
					sql = "update listitems set has_changed = 0, toodledo_id = "
							+ String.valueOf(it.getId())
							+ " where _id = "
							+ cr.getString(0);
					database.execSQL(sql);
				}
			} catch (ToodledoAuthException e) {
				if (e.getMessage().indexOf("Toodledo Error Code 4") > -1
						|| e.getMessage().indexOf("Toodledo Error Code 5") > -1) {
					// error codes 4 and 5 are tolerated
					e.printStackTrace();
				} else {
					cr.close();
					throw new ToodledoAuthException(e.getMessage());
				}
			}
		}
		cr.close();

	}

	private void pushContextRenames() throws ToodledoAuthException {

		// has_changed is cleared even when a blank name is not sent. A tolerated error throws
		// before the update, so the row keeps has_changed 1 and is retried.
		String sql = "select _id, toodledo_id, value from ListItems where item_type_id = 2 and has_changed = 1 and toodledo_id > 0";

		Cursor cr = database.rawQuery(sql, new String[] {});
		String value;
		while (cr.moveToNext()) {

			value = cr.getString(2);

			try {

				ItemTitle it = new ItemTitle();
				it.setId(cr.getInt(1));
				it.setTitle(value);
				if (value.trim().length() > 0) {
					api.editContext(session, it);
				}
				sql = "update listitems set has_changed = 0  where _id = "
						+ cr.getString(0);
				database.execSQL(sql);

			} catch (ToodledoAuthException e) {
				if (e.getMessage().indexOf("Toodledo Error Code 4") > -1
						|| e.getMessage().indexOf("Toodledo Error Code 5") > -1) {
					// error codes 4 and 5 are tolerated
					e.printStackTrace();
				} else {
					cr.close();
					throw new ToodledoAuthException(e.getMessage());
				}
			}

		}

		cr.close();

	}

	/**
	 * Upserts every server context. It then deletes local contexts whose toodledo_id is not among
	 * the server ids, including any still at 0, and drops DeletedListItems rows for contexts that
	 * still exist on the server.
	 */
	private void pullContexts() throws ToodledoAuthException {
		Cursor cr = null;
		try {
			String s = api.getContexts(session);
			int todId;
			String value = "";

			String sql = "select _id, toodledo_id, value from ListItems where item_type_id = 2 ";
			cr = database.rawQuery(sql, new String[] {});

			JSONArray a = new JSONArray(s);
			String idList = "";
			for (int i = 0; i < a.length(); i++) {
				JSONObject obj = a.getJSONObject(i);
				todId = obj.getInt("id");
				value = obj.getString("name");
				upsertContext(cr, todId, value);
				if (idList.length() == 0) {
					idList = String.valueOf(todId);
				} else {
					idList += "," + String.valueOf(todId);
				}
			}
			sql = "delete from listitems where toodledo_id not in (" + idList
					+ ") and item_type_id = 2";
			database.execSQL(sql);
			sql = "delete from deletedlistitems where toodledo_id in ("
					+ idList + ") and item_type_id = 2";
			database.execSQL(sql);

		} catch (JSONException ex) {
			ex.printStackTrace();
			throw new ToodledoAuthException(ex.toString());
		} catch (ToodledoAuthException ex) {
			ex.printStackTrace();
			throw new ToodledoAuthException(ex.toString());
		} finally {
			if (cr != null)
				cr.close();
		}

	}

	/**
	 * Matches on toodledo_id (column 1) and rewinds the shared cursor on each call. Names are put
	 * straight into the SQL, so single quotes are doubled: "it's" becomes "it''s". New rows get
	 * has_changed 0, so pushContextRenames does not send them back.
	 */
	private void upsertContext(Cursor cr, int todId, String value) {
		boolean updated = false;

		if (cr != null && cr.getCount() > 0) {
			cr.moveToPosition(-1);
			while (cr.moveToNext()) {
				int crId = cr.getInt(1);
				String crValue = cr.getString(2);
				if (crId == todId)
					updated = true;
				if (crId == todId && crValue != value) {
					String sql = "update listitems set value = '"
							+ value.replace("'", "''") + "' where _id = "
							+ cr.getString(0);
					database.execSQL(sql);
				}
			}
		}

		if (!updated) {
			String sql = "insert into listitems (item_type_id, has_changed, toodledo_id, value) "
					+ "values(2, 0,"
					+ String.valueOf(todId)
					+ ", '" + value.replace("'", "''") + "' ) ";
			database.execSQL(sql);
		}
	}

	private void deleteRemovedFolders() throws ToodledoAuthException {

		String sql;
		Cursor cr;
		int todId;

		// Only error code 4 is tolerated here. The DELETE at the end clears DeletedItems rows on
		// list 12 that have a server id.
		sql = "select toodledo_id from DeletedItems where gtd_list_item_id = 12 and horizon_level = 218 and toodledo_id > 0";
		cr = database.rawQuery(sql, new String[] {});

		while (cr.moveToNext()) {

			todId = cr.getInt(0);

			try {
				api.deleteFolder(session, todId);
			} catch (ToodledoAuthException e) {
				if (e.getMessage().indexOf("Toodledo Error Code 4") > -1) {
					// error code 4 is tolerated
					e.printStackTrace();
				} else {
					cr.close();
					throw new ToodledoAuthException(e.getMessage());
				}

			}
		}
		cr.close();
		sql = "DELETE FROM deleteditems WHERE toodledo_id > 0 and gtd_list_item_id = 12";
		database.execSQL(sql);
	}

	private void pushNewFolders() throws ToodledoAuthException {

		// addFolder returns the new server id, which is stored on the row. Blank titles are
		// skipped and stay at 0.
		String sql = "select _id, title from GTDItems where gtd_list_item_id = 12 and horizon_level = 218 and toodledo_id = 0";
		Cursor cr = database.rawQuery(sql, new String[] {});
		int rowId;
		String value;
		while (cr.moveToNext()) {

			value = "";
			if (!cr.isNull(1))
				value = cr.getString(1);

			rowId = cr.getInt(0);

			try {
				if (value.trim().length() > 0) {
					int folderId = api.addFolder(session, value);
					sql = "update gtditems set toodledo_id = " + String.valueOf(folderId)
							+ " where _id = " + String.valueOf(rowId);
					database.execSQL(sql);
				}
			} catch (ToodledoAuthException e) {
				if (e.getMessage().indexOf("Toodledo Error Code 4") > -1
						|| e.getMessage().indexOf("Toodledo Error Code 5") > -1) {
					// error codes 4 and 5 are tolerated
					e.printStackTrace();
				} else {
					cr.close();
					throw new ToodledoAuthException(e.getMessage());
				}
			}
		}

		cr.close();
	}

	private void pushFolderRenames() throws ToodledoAuthException {

		String sql = "";
		int todId;

		// Sends the title of every folder row modified since the last sync; there is no change
		// flag, so the modified date alone selects them.
		sql = "select _id, title, toodledo_id"
				+ " from GTDItems where gtd_list_item_id = 12 and horizon_level = 218 and toodledo_id > 0"
				+ " and modified_date > " + String.valueOf(lastSync * 1000);

		Cursor cr = database.rawQuery(sql, new String[] {});

		String value;
		while (cr.moveToNext()) {

			value = "";
			if (!cr.isNull(1))
				value = cr.getString(1);

			todId = cr.getInt(2);

			try {
				if (value.trim().length() > 0) {
					api.editFolder(session, value, todId);
				}
			} catch (ToodledoAuthException e) {
				if (e.getMessage().indexOf("Toodledo Error Code 4") > -1
						|| e.getMessage().indexOf("Toodledo Error Code 5") > -1) {
					// error codes 4 and 5 are tolerated
					e.printStackTrace();
				} else {
					cr.close();
					throw new ToodledoAuthException(e.getMessage());
				}
			}
		}
		cr.close();
	}

	private void pullFolders() throws ToodledoAuthException {
		int todId;
		String s;
		Cursor cr = null;
		try {
			s = api.getFolders(session);
			String sql = "select _id, title, toodledo_id from GTDItems where gtd_list_item_id = 12 and horizon_level = 218 and toodledo_id > 0 ";

			cr = database.rawQuery(sql, new String[] {});

			JSONArray a = new JSONArray(s);
			String idList = "";
			for (int i = 0; i < a.length(); i++) {
				JSONObject obj = a.getJSONObject(i);
				// don't download archived folders
				if (obj.getInt("archived") == 0) {
					todId = obj.getInt("id");
					upsertFolder(cr, todId, obj.getString("name"));
				}
				if (idList.length() == 0) {
					idList = String.valueOf(obj.getLong("id"));
				} else {
					idList += "," + String.valueOf(obj.getLong("id"));
				}
			}
			// Deletes local folder rows whose server id is no longer listed on the server, then
			// clears DeletedItems rows for folders that still exist there.
			sql = "delete from gtditems where toodledo_id not in (" + idList
					+ ") and gtd_list_item_id = 12 and horizon_level = 218 and toodledo_id > 0  ";
			database.execSQL(sql);
			sql = "delete from deleteditems where toodledo_id in (" + idList
					+ ") and gtd_list_item_id = 12 and horizon_level = 218 and toodledo_id > 0 ";
			database.execSQL(sql);

		} catch (JSONException ex) {
			ex.printStackTrace();
			throw new ToodledoAuthException(ex.toString());
		} catch (ToodledoAuthException ex) {
			ex.printStackTrace();
			throw new ToodledoAuthException(ex.toString());
		} finally {
			if (cr != null)
				cr.close();
		}

	}

	/**
	 * Matches on toodledo_id (column 2) and renames the row on a differing title. An unmatched id
	 * inserts a new folder row with list 12 and horizon level 218, with quotes escaped the same
	 * way as in upsertContext.
	 */
	private void upsertFolder(Cursor cr, int todId, String value) {
		boolean updated = false;
		if (cr != null && cr.getCount() > 0) {
			cr.moveToPosition(-1);
			while (cr.moveToNext()) {
				int crId = cr.getInt(2);
				String crValue = "";
				if (!cr.isNull(1))
					crValue = cr.getString(1);

				if (crId == todId)
					updated = true;
				// Same reference comparison as upsertContext.
				if (crId == todId && crValue != value) {
					String sql = "update gtditems set title = '"
							+ value.replace("'", "''") + "' where _id = "
							+ cr.getString(0);
					database.execSQL(sql);
				}
			}

		}

		if (!updated) {
			String sql = "insert into gtditems (gtd_list_item_id, horizon_level, toodledo_id, title) "
					+ "values(12, 218,"
					+ String.valueOf(todId)
					+ ", '"
					+ value.replace("'", "''")
					+ "' ) ";
			database.execSQL(sql);
		}
	}
}
