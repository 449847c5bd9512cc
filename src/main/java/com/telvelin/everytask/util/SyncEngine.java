/*
 * Keeps the local SQLite ListItems and GTDItems tables in step with a remote server reached
 * through ApiClient, in two phases selected by syncPhase: phase 1 for list items, phase 2 for GTD
 * items. Each phase does the same steps in order. It pushes queued local deletions, applies remote
 * deletions, and merges downloaded changes inside a transaction with certain triggers dropped. It
 * then uploads new and changed rows, writing the server's ids back into everytask_id. Remote and
 * local code values are translated through SparseIntArray tables keyed by the remote value. Fields
 * such as syncPhase, syncedIds and listItemIds carry state between these steps, so they rely on
 * performSync's call order.
 */
package com.telvelin.everytask.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.SparseIntArray;

import com.telvelin.everytask.R;
import com.telvelin.everytask.network.api.ApiClient;
import com.telvelin.everytask.network.api.RequestException;

import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-sync state lives in instance fields that performSync and its helpers overwrite, so one
 * instance runs one sync at a time against the database handle it was given.
 */
public class SyncEngine {
	private final SQLiteDatabase database;
	private ApiClient apiClient;
	private Context context;
	private String authToken;
	/**
	 * Keyed by remote item type, valued by local type; itemTypeToRemote reads it backwards through
	 * indexOfValue.
	 */
	private SparseIntArray listItemTypes;
	/**
	 * All values are distinct, so the reverse lookup in toRemoteGtdListId finds exactly one remote
	 * key for each mapped local list id.
	 */
	private SparseIntArray gtdListIds;
	private SparseIntArray priorityIds;
	private SparseIntArray horizonLevels;
	private SparseIntArray projectStatuses;
	/**
	 * Keyed by minutes before the due date; gtdItemToValues also uses the raw key to compute
	 * reminder_time.
	 */
	private SparseIntArray reminderIds;	
	/**
	 * Keys are local gtd_list_item_id values touched by updateLocalItem during one download; their
	 * list_index values are renumbered afterwards, and the stored values are never read.
	 */
	private SparseIntArray changedGtdListIds;
	private SyncLogHandler syncState;
	/**
	 * Remote list-item id to local ListItems _id, filled by loadListItemIds before phase 2 and
	 * read by saveListItemLinks.
	 */
	private SparseIntArray listItemIds;
	/**
	 * Comma-separated remote ids merged by the latest download, or empty; pushChangedGtdItems
	 * skips these so rows just written from the server are not sent back.
	 */
	private String syncedIds;
	/**
	 * 1 while syncing list items, 2 while syncing GTD items; almost every helper branches on it.
	 */
	private int syncPhase;		
	private long syncStartTime;
	/**
	 * Milliseconds from preferences; 0 means no sync has finished yet and selects the full item
	 * download.
	 */
	private long lastSyncTime;
	/**
	 * Local rows with modified_date above this value count as changed in pushChangedGtdItems.
	 */
	private long lastServerUpdateTime;

	private long localTimestamp = 0;
	private long serverTimestamp = 0;
	private long deleteTimestamp = 0;
	private long syncTimestamp = 0;


	public SyncEngine(SQLiteDatabase db, Context context, String authToken) {
		this.database = db;
		this.apiClient = new ApiClient(context);
		// The token is stored on the client before any request is made.
		this.apiClient.saveToken(authToken);
		this.context = context;
		this.authToken = authToken;

		// Remote, Local list item types
		this.listItemTypes = new SparseIntArray();
		// Example: a remote type 3 becomes local type 4; local types 2 and 4 are the ones the
		// queries filter on with item_type_id in (2, 4).
		listItemTypes.put(2, 2);
		listItemTypes.put(3, 4);
		
		// Remote, Local list values
		this.gtdListIds = new SparseIntArray();
		// Example: remote list 3 is stored locally as 4, and remote list 9 as -1.
		gtdListIds.put(1, 1);
		gtdListIds.put(2, 2);
		gtdListIds.put(3, 4);
		gtdListIds.put(4, 11);
		gtdListIds.put(5, 13);
		gtdListIds.put(6, 3);
		gtdListIds.put(8, 12);
		gtdListIds.put(9, -1);
		gtdListIds.put(7, 5);	
		
		// Remote, Local priority values		
		this.priorityIds = new SparseIntArray();
		// Remote 0 pairs with local 18, and 0 is also the remote value toRemotePriority falls back
		// to for an unmapped local priority.
		priorityIds.put(1, 17);
		priorityIds.put(2, 16);
		priorityIds.put(3, 15);
		priorityIds.put(0, 18);

		// Remote, Local horizon level values
		this.horizonLevels = new SparseIntArray();
		horizonLevels.put(1, 218);
		horizonLevels.put(2, 219);
		horizonLevels.put(3, 220);

		// Remote, Local project status values
		this.projectStatuses = new SparseIntArray();
		projectStatuses.put(1, 216);
		projectStatuses.put(2, 217);

		// Remote minutes before due, Local reminder values
		this.reminderIds = new SparseIntArray();
		// 1440 minutes is one day before the due date; every value is distinct, so
		// toRemoteReminder can reverse any of them.
		reminderIds.put(0, 227);
		reminderIds.put(5, 228);
		reminderIds.put(10, 229);
		reminderIds.put(30, 230);
		reminderIds.put(60, 231);
		reminderIds.put(1440, 232);		
		reminderIds.put(90, 1);
		reminderIds.put(120, 2);
		reminderIds.put(180, 3);
		reminderIds.put(240, 4);
		reminderIds.put(2880, 20);
		reminderIds.put(4320, 30);
		reminderIds.put(5760, 40);
		reminderIds.put(7200, 50);
		reminderIds.put(8640, 60);
		reminderIds.put(10080, 70);
		reminderIds.put(20160, 140);			
		reminderIds.put(43200, 300);
	}	
	
	public void performSync() throws RequestException, JSONException {
		syncState = new SyncLogHandler();

		//Phase 0
		//get the timestamps from preferences
		this.lastSyncTime = SyncEngine.getLastSyncTime(this.context);
		this.lastServerUpdateTime = SyncEngine.getLastServerUpdateTime(this.context);
		this.apiClient.setSince(Long.toString(lastSyncTime));
		
		//Phase 1, list items.
		//Push local deletes, apply remote deletes and changes, then push new and changed list items.
		Date syncStart = new Date(lastSyncTime);
		syncPhase = 1;
		// Uploads come after the download in each phase. In phase 1 a downloaded row is stored
		// with has_changed_sync 0, so a remote change overrides a pending local flag on the same
		// row. In phase 2, syncedIds is set before pushChangedGtdItems reads it.
		pushDeletions();		
		applyRemoteDeletions();	
		this.downloadAndApplyChanges();	
		pushNewListItems();
		pushChangedListItems();
		//Sync phase 1 end
		
		
		//Sync phase 2, gtd items
		Date phaseTwoSyncTime = new Date();
		// Must run after phase 1 so that list items created or downloaded there already carry
		// their server ids when GTD item links are saved.
		loadListItemIds();
		syncPhase = 2;
		pushDeletions();
		// Truncates to whole seconds: 1234567 ms gives 1234, then 1234000 ms.
		syncStartTime = (phaseTwoSyncTime.getTime()/1000);
		syncStartTime = syncStartTime*1000;
		applyRemoteDeletions();		
		this.downloadAndApplyChanges();
		pushNewGtdItems();
		pushChangedGtdItems();

		
		//Phase 2 end, update current time
		Date now = new Date();
		// Stores a time 4000 ms later than the moment the sync finished.
		SyncEngine.setLastSyncTime(this.context, now.getTime() + 4000);						
	}
	
	public static long getLastSyncTime(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns 0 when no sync has been recorded.
		return prefs.getLong("com.telvelin.everytask.native.lastsynctime",0);
	}
	
	public static void setLastSyncTime(Context context, long syncTime) {
		SharedPreferences prefs =  
			PreferenceManager.getDefaultSharedPreferences(context);	
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putLong("com.telvelin.everytask.native.lastsynctime",syncTime);
		// commit writes to storage synchronously before returning.
		prefsEditor.commit();		
	}
	
	public static long getLastServerUpdateTime(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to the last sync time when no server update time has been saved yet.
		return prefs.getLong("com.telvelin.everytask.native.lastserverupdatetime",SyncEngine.getLastSyncTime(context));
	}
	
	public static void setLastServerUpdateTime(Context context, long syncTime) {
		SharedPreferences prefs =  
			PreferenceManager.getDefaultSharedPreferences(context);	
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putLong("com.telvelin.everytask.native.lastserverupdatetime",syncTime);
		prefsEditor.commit();		
	}	
	
	/**
	 * Reads the username from preferences. Stored in plaintext.
	 * @param context
	 */
	public static String getUsername(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns an empty string when no username has been saved.
		return prefs.getString("com.telvelin.everytask.native.username","");
	}
	
	public static void setUsername(Context context, String username) {
		SharedPreferences prefs =  
			PreferenceManager.getDefaultSharedPreferences(context);	
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("com.telvelin.everytask.native.username",username);
		prefsEditor.commit();		
	}	
	
	/**
	 * Reads the password from preferences. Stored in plaintext.
	 * @param context
	 */
	public static String getPassword(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns an empty string when no password has been saved.
		return prefs.getString("com.telvelin.everytask.native.password","");
	}
	
	public static void setPassword(Context context, String password) {
		SharedPreferences prefs =  
			PreferenceManager.getDefaultSharedPreferences(context);	
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("com.telvelin.everytask.native.password",password);
		prefsEditor.commit();		
	}	

	/**
	 * Translates remote parent references into local row ids for the GTD items listed in
	 * changedIds, a comma-separated list of remote ids. For each item, the subquery finds the
	 * local row whose everytask_id equals the item's everytask_project_id (or everytask_area_id)
	 * and stores that row's _id. If no local row matches, the subquery yields NULL. The value -1,
	 * which gtdItemToValues stores when the server sends no parent, clears the link to 0.
	 */
	private void resolveGtdParentLinks(String changedIds) {
		//Sync project ids and area ids, delete old links		
		String sqlUpdateText =" UPDATE GTDITems SET project_gtditem_id = "+ 
							 " (SELECT _id FROM GTDItems b WHERE GTDItems.everytask_project_id = b.everytask_id "+
							 "AND b.everytask_id > 0 ) "+
							 "WHERE everytask_id > 0 AND everytask_project_id > 0 "+ 
							 " AND everytask_id in ("+changedIds+")"; 
		database.execSQL(sqlUpdateText);					
		sqlUpdateText =" UPDATE GTDItems SET project_gtditem_id = 0 "+
		 			   "WHERE GTDItems.everytask_project_id = -1 AND everytask_id > 0 "+
		 			   "AND everytask_id in ("+changedIds+")"; 
		database.execSQL(sqlUpdateText);

		sqlUpdateText =" UPDATE GTDITems SET area_id = "+ 
		 " (SELECT _id FROM GTDItems b WHERE GTDItems.everytask_area_id = b.everytask_id "+
		 "AND b.everytask_id > 0 ) "+
		 "WHERE everytask_id > 0 AND everytask_area_id > 0 "+ 
		 " AND everytask_id in ("+changedIds+")"; 

		database.execSQL(sqlUpdateText);
		sqlUpdateText =" UPDATE GTDItems SET area_id = 0 "+
		 			   "WHERE GTDItems.everytask_area_id = -1 AND everytask_id > 0 "+
		 			   "AND everytask_id in ("+changedIds+")"; 
		database.execSQL(sqlUpdateText);			
	}

	
	/**
	 * Fetches remote changes for the current phase and merges them. Existing local rows are
	 * updated, missing ones inserted, touched GTD lists renumbered and parent links resolved, all
	 * in one transaction. Any failure rolls the transaction back, and the TaskManager
	 * notifications still run.
	 */
	private void downloadAndApplyChanges() throws RequestException {
		String itemString = "";
		if (syncPhase == 1) {
			itemString = apiClient.getListChanges();
		} else {
			// A first sync (lastSyncTime 0) asks for changes with false, any later sync with true.
			if (lastSyncTime == 0) {
				itemString = apiClient.getItemChanges(false);
			} else {
				itemString = apiClient.getItemChanges(true);
			}
		} 
		
		if (itemString.length() == 0) {
			// An empty response leaves syncedIds empty, so pushChangedGtdItems adds no NOT IN
			// filter, and no transaction or trigger change happens.
			syncedIds = "";
			return;
		}
		
		try {
			// Trigger drops and restores run inside this transaction, so they commit or roll back
			// together with the merged rows.
			database.beginTransaction();
			
			//Parse the array payload
			JSONObject itemList = new JSONObject(itemString);									
			JSONArray items;
			//get the array of items
			if (syncPhase == 1) {
				dropListItemTriggers();
				items = itemList.getJSONArray("listitems");				
			} else {
				prepareGtdTriggers();
				items = itemList.getJSONArray("gtditems");
			}

			//build the query string
			HashMap<Integer, JSONObject> remoteObjects = new HashMap<Integer, JSONObject>();
			// Remote id to local _id; 0 means no local row was found and the item must be
			// inserted.
			SparseIntArray localExists = new SparseIntArray();
			changedGtdListIds = new SparseIntArray();
			
			String queryString = "";
			// Builds the id list used by the IN queries, for example ids 11, 42 and 57 give
			// "11,42,57".
			for (int i = 0;i < items.length();i++) {
				//Get each item and the id
				JSONObject jsonObj = items.getJSONObject(i);
				if (queryString.length() == 0) {
					queryString = queryString + String.valueOf(jsonObj.getInt("id"));
				} else {
					queryString = queryString + "," + String.valueOf(jsonObj.getInt("id"));
				}
				localExists.put(jsonObj.getInt("id"), 0);
				remoteObjects.put(jsonObj.getInt("id"), jsonObj);
			}
			
			//perform the query
			String query = "";
			if (syncPhase == 1) {
				query = " SELECT _id, everytask_id FROM ListItems WHERE everytask_id in (" + 
				         queryString + ")";
			} else {
				query = " SELECT _id, everytask_id, modified_date FROM GTDItems WHERE everytask_id in (" + 
						  queryString + ")";
			}
			Cursor cursor = database.rawQuery(query, new String[0]);
			while (cursor.moveToNext()) {
				JSONObject remoteItem = remoteObjects.get(cursor.getInt(1));
				localExists.put(cursor.getInt(1), cursor.getInt(0));
				if (syncPhase == 2) {
					long remoteUpdateTime = remoteItem.getLong("updated_at_long");
		
					// Remote time is in seconds and local modified_date in milliseconds. With
					// local 5000123 ms (5000 s), a remote 5001 updates the row, while a remote
					// 5000 leaves it alone.
					if (remoteUpdateTime > (cursor.getLong(2) / 1000)) {
						updateLocalItem(remoteItem, cursor.getInt(0));
					}
				} else {
					// List items are always overwritten by the remote copy.
					updateLocalItem(remoteItem, cursor.getInt(0));
				}
			}
			cursor.close();
			
			//Insert the items that don't exist locally
			for (int i = 0;i < items.length();i++) {
				JSONObject jsonObj = items.getJSONObject(i);
				// Items found locally now hold their nonzero _id here, so only the rest are
				// inserted.
				if (localExists.get(jsonObj.getInt("id")) == 0) {					
					insertRemoteItem(jsonObj);
				}
			}
			
			//Handle gtd items ordering
			ContentValues values = new ContentValues();
			// Walks each touched list in list_index order and pushes any index that is not above
			// the running index one past it. Example: indexes 0,2,2,5 become 1,2,3,5, because 0 is
			// not above 0, the first 2 is kept, the second 2 becomes 3, and 5 is kept.
			for (int i = 0;i < changedGtdListIds.size(); i++) {
				query = " SELECT _id, list_index FROM GTDItems WHERE gtd_list_item_id = " + 
				Integer.toString(changedGtdListIds.keyAt(i)) + " order by list_index ";  
				cursor = database.rawQuery(query, new String[0]);
				int currentIndex = 0;
				while (cursor.moveToNext()){
					if (cursor.getInt(1) <= currentIndex) {
						currentIndex++;
						values.clear();
						values.put("list_index",currentIndex);									
						database.update("GTDItems", values, " _id = " +
								String.valueOf(cursor.getInt(0)), new String[] {});
					} else {
						currentIndex = cursor.getInt(1);
					}
				}
				cursor.close();
			}
			
			// Runs after all inserts so that a parent delivered in the same download is already
			// present for the subqueries.
			resolveGtdParentLinks(queryString);
			
			syncedIds = queryString;
			
			database.setTransactionSuccessful();
		} catch(JSONException je) {
			je.printStackTrace();
			throw new RequestException(je.toString());
		} finally {
			//reenable the triggers disabled for list items and gtd items
			if (syncPhase == 1) {
				// Recreates the triggers dropped for this phase before the transaction ends.
				restoreListItemTriggers();
			} else {
				restoreGtdTriggers();
			}						
			database.endTransaction();
			
			// Runs whether the merge succeeded or not.
			TaskManager.updateAfterSync(context);
			TaskManager.notifyAfterSync(context);
		}
	}
	
	/**
	 * Inserts one downloaded item into the table for the current phase. A database failure is
	 * rethrown as an unchecked IllegalStateException, which leaves downloadAndApplyChanges through
	 * its finally block and rolls back the whole download.
	 */
	private void insertRemoteItem(JSONObject item) throws JSONException {
		ContentValues values = null;
		if (syncPhase == 1) {
			values = listItemToValues(item);
		} else {
			values = gtdItemToValues(item);			
		}
		if (values != null) {
			int localId;
			try {
				if (syncPhase == 1) {
					localId = (int)database.insertOrThrow("ListItems",null,values);					
				} else {
					localId = (int)database.insertOrThrow("GTDItems",null,values);
					// The new row's _id is needed before its list-item links can be written.
					JSONArray tagIds = item.getJSONArray("listitem_ids");
					saveListItemLinks(tagIds, localId);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				throw new IllegalStateException(e.toString(), e);
			}
		}
	}

	
	/**
	 * Overwrites the local row localId with the remote item's fields. In phase 2 it also records
	 * the item's list for renumbering and rebuilds its list-item links.
	 */
	private void updateLocalItem(JSONObject item, int localId) throws JSONException {
		ContentValues values = null;
		if (syncPhase == 1) {
			values = listItemToValues(item);					
		} else {
			values = gtdItemToValues(item);
			// Records the list id after server-to-local mapping, since gtdItemToValues has already
			// converted it.
			changedGtdListIds.put(values.getAsInteger("gtd_list_item_id"), 0);
		}
		
		if (values != null) {
			if (syncPhase == 1) {
				database.update("ListItems", values, " _id = " +	String.valueOf(localId), new String[] {});
			} else {
				database.update("GTDItems", values, " _id = " +	String.valueOf(localId), new String[] {});
				//rebuild tag ids
				JSONArray tagIds = item.getJSONArray("listitem_ids");
				saveListItemLinks(tagIds, localId);
			}
		}
	}
	
	/**
	 * Deletes locally the rows the server reports as deleted for the current phase, inside a
	 * transaction with the relevant delete triggers dropped.
	 */
	private void applyRemoteDeletions() throws RequestException {		
		//perform the query
		String deletionsString = "";
		
		try {
			if (syncPhase == 1) {
				deletionsString = apiClient.getDeletedLists();
			} else {
				deletionsString = apiClient.getDeletedItems();
			}
		} catch (RequestException re) {
			// Rethrows with only the text of the original exception.
			throw new RequestException(re.toString());
		}
		
		if (deletionsString.length() == 0) {
			return;
		}

		try {
			database.beginTransaction();
			
			//Parse the array payload
			JSONObject syncData = new JSONObject(deletionsString);									
			JSONArray deletedItems;			
			if (syncPhase == 1) {
				dropListItemTriggers();
				deletedItems = syncData.getJSONArray("listitems");				
			} else {
				// Only the GTD delete trigger is dropped here, unlike the larger trigger set used
				// when merging changes.
				dropGtdDeleteTrigger();
				deletedItems = syncData.getJSONArray("gtditems");
			}			
		
			if (syncPhase == 1) {
				
			}
			
			int totalItems = deletedItems.length();
			//delete from appropriate list
			for (int i = 0; i < deletedItems.length(); i++) {
				JSONObject jsonObj = deletedItems.getJSONObject(i);
				if (syncPhase == 1) {
					// Each array entry wraps the record under a key with the same name as the
					// array, and item_id is the server id.
					JSONObject deletedItem = jsonObj.getJSONObject("listitems");
					Object[] deleteArgs = new Object[] { deletedItem.getLong("item_id") };
					String sqlUpdateText = " DELETE FROM ListItems WHERE everytask_id = ?";
					database.execSQL(sqlUpdateText, deleteArgs);
					// Also drops any queued local deletion for the same id so pushDeletions will
					// not send it again.
					sqlUpdateText = " DELETE FROM SyncDeletedListItems WHERE everytask_id = ?";
					database.execSQL(sqlUpdateText, deleteArgs);						
				} else {
					JSONObject deletedItem = jsonObj.getJSONObject("gtditems");
					Object[] deleteArgs = new Object[] { deletedItem.getLong("item_id") };
					String sqlUpdateText = " DELETE FROM GTDItems WHERE everytask_id = ?";
					database.execSQL(sqlUpdateText, deleteArgs);	
					sqlUpdateText = " DELETE FROM SyncDeletedItems WHERE everytask_id = ?";
					database.execSQL(sqlUpdateText, deleteArgs);	
				}
			}
			database.setTransactionSuccessful();
		} catch (JSONException je) {
			je.printStackTrace();
			throw new RequestException(je.toString());
		} finally {
			//reenable the triggers disabled for list items
			if (syncPhase == 1) {
				restoreListItemTriggers();
			} else {
				restoreGtdDeleteTrigger();
			}	
			database.endTransaction();
		}		
	}

	/**
	 * Sends queued local deletions for the current phase to the server in batches of 50. Each
	 * batch call clears its queue rows only after the server request returns. Example: 120 queued
	 * rows go out as 50, 50 and 20.
	 */
	private void pushDeletions() throws RequestException, JSONException {
		//organized in collections of 50
		JSONObject postData = new JSONObject();
		JSONArray deletionArray = new JSONArray();
		JSONObject item = new JSONObject();
		//query the local db
		String itemQuery = "";
		if (syncPhase == 1) {
			// Rows with everytask_id 0 were never on the server and are not sent.
			itemQuery = "select item_id, everytask_id from SyncDeletedListItems where everytask_id > 0";
		} else {
			itemQuery = "select item_id, everytask_id from SyncDeletedItems where everytask_id > 0";
		}
		Cursor cursor = database.rawQuery(itemQuery, new String[0]);
		int itemCount = cursor.getCount();
		if (syncPhase == 1) {
		}
		itemCount = 0;
		
		while (cursor.moveToNext()) {			
			itemCount++;
			item = new JSONObject();
			item.put("id", cursor.getString(1));
			deletionArray.put(item);
			if (itemCount == 50) {
				//new batch
				if (syncPhase == 1) {
					// postData is reused across batches, and putting the key replaces the previous
					// batch's array.
					postData.put("listitems", deletionArray);
					pushDeletedListItems(postData);
				} else {
					postData.put("gtditems", deletionArray);
					pushDeletedGtdItems(postData);
				}
				deletionArray = new JSONArray();
				itemCount = 0;
			}
		}
		
		// Sends the final partial batch, if any.
		if (deletionArray.length() > 0) {
			if (syncPhase == 1) {
				postData.put("listitems", deletionArray);
				pushDeletedListItems(postData);
			} else {
				postData.put("gtditems", deletionArray);
				pushDeletedGtdItems(postData);
			}
		}
		
		cursor.close();
	}
	
	/**
	 * Uploads every local list item that has no server id yet in a single request. It then writes
	 * each returned server id onto the local row the server echoes back.
	 */
	private void pushNewListItems() throws RequestException, JSONException {
		JSONArray newItemsArray = new JSONArray();
		JSONObject postData = new JSONObject();
		String itemQuery = " select _id,item_type_id, value, order_col, has_changed, toodledo_id from " +
							 "listitems where everytask_id = 0 AND value <> '' AND item_type_id in (2, 4) ";

		Cursor cursor = database.rawQuery(itemQuery, new String[0]);
		while (cursor.moveToNext()) {
			// recordType 1 sends the local _id as remote_id so the response can be matched to the
			// row.
			newItemsArray.put(listItemToJson(cursor, 1));
		}
		cursor.close();

		if (newItemsArray.length() > 0) {
			JSONObject syncData;
			JSONArray createdItems;
			postData.put("listitems", newItemsArray);
			String resultString = apiClient.createListSet(postData.toString());
			//returns a set of the new ids
			try {
				syncData = new JSONObject(resultString);			
				createdItems = syncData.getJSONArray("listitems");
				for (int i = 0;i < createdItems.length();i++) {
					JSONObject jsonObj = createdItems.getJSONObject(i);
					// item_id is the new server id and remote_id is the local _id sent in the
					// request.
					String sqlUpdateText =" UPDATE ListItems set everytask_id = ?" + 
										 ",has_changed_sync = 0 where _id = ?";
					database.execSQL(sqlUpdateText, new Object[] {
							jsonObj.getLong("item_id"), jsonObj.getLong("remote_id") });
				}
			} catch (JSONException je) {
				je.printStackTrace();
				throw new RequestException(je.toString());
			}
		}
	}
	
	/**
	 * Uploads list items flagged has_changed_sync = 1 in a single request, then clears the flag on
	 * exactly the rows that were sent.
	 */
	private void pushChangedListItems() throws JSONException {
		JSONArray changedArray = new JSONArray();
		JSONObject postData = new JSONObject();
		String itemQuery = "SELECT _id,item_type_id, value, order_col, has_changed, toodledo_id, everytask_id " +
					"FROM listitems WHERE has_changed_sync = 1 AND value <> '' AND item_type_id in (2, 4) ";

		Cursor cursor = database.rawQuery(itemQuery, new String[0]);
		String changedListIds = "";
		while (cursor.moveToNext()) {
			// recordType 2 sends everytask_id (column 6) as id; that column exists only in this
			// query.
			changedArray.put(listItemToJson(cursor, 2));
			if (changedListIds.length() == 0) {
				changedListIds = changedListIds + cursor.getString(0);
			} else {
				changedListIds = changedListIds + "," + cursor.getString(0);
			}
			
		}
		if (changedArray.length() > 0) {
			postData.put("listitems", changedArray);			
			apiClient.updateListSet(postData.toString());
			// Runs only when updateListSet returns normally; an exception from it leaves the flags
			// set for the next sync.
			String sqlUpdateText = " UPDATE listitems SET has_changed_sync = 0 WHERE _id in (" + changedListIds + ")";
			database.execSQL(sqlUpdateText);
		}
		cursor.close();		
	}
	
	/**
	 * Sends one batch of list-item deletions. Queue rows are removed only after the server call
	 * returns, so a failed call keeps them for the next sync.
	 */
	private void pushDeletedListItems(JSONObject data) throws RequestException, JSONException {
		try {
			JSONArray payload = data.getJSONArray("listitems");
			if (payload.length() > 0) {			
				apiClient.deleteListSet(data.toString());
				for (int i = 0; i < payload.length(); i++) {
					database.execSQL(" DELETE FROM SyncDeletedListItems WHERE everytask_id = ?",
							new Object[] { payload.getJSONObject(i).getLong("id") });
				}
			}					
		} catch(RequestException re) {
			throw new RequestException(re.toString());
		} 
	}
	
	/**
	 * Same as pushDeletedListItems but for GTD items and the SyncDeletedItems queue.
	 */
	private void pushDeletedGtdItems(JSONObject postData) throws RequestException, JSONException {
		try {
			JSONArray payload = postData.getJSONArray("gtditems");
			if (payload.length() > 0) {			
				apiClient.deleteItemSet(postData.toString());
				for (int i = 0; i < payload.length(); i++) {
					database.execSQL(" DELETE FROM SyncDeletedItems WHERE everytask_id = ?",
							new Object[] { payload.getJSONObject(i).getLong("id") });
				}
			}					
		} catch(RequestException re) {
			throw new RequestException(re.toString());
		} 
	}	
	
	/**
	 * Builds column values from a downloaded list item. It sets has_changed_sync to 0 so the row
	 * is not pushed back as a local change.
	 */
	private ContentValues listItemToValues(JSONObject item) throws JSONException {
		ContentValues values = new ContentValues();		
		// An unmapped remote type yields 0, the SparseIntArray default.
		int itemTypeId = listItemTypes.get(item.getInt("item_type_id"));
		values.put("everytask_id", item.getString("id"));
		values.put("item_type_id", itemTypeId);
		values.put("value", item.getString("value"));
		values.put("order_col", item.getString("order_col"));
		values.put("has_changed", item.getString("has_changed"));
		values.put("has_changed_sync", 0);				
		values.put("toodledo_id", item.getString("toodledo_id")); 		
		return values;
	}
	
	/**
	 * Serializes a row from either list-item upload query. Column positions 0 to 5 match both
	 * queries, and column 6 exists only in the changed-items query.
	 */
	private JSONObject listItemToJson(Cursor cursor, int recordType) throws JSONException {
		JSONObject listItem = new JSONObject();
		if (recordType == 1) {
			listItem.put("remote_id", cursor.getString(0));
		} else {
			listItem.put("id", cursor.getString(6));			
		}
		listItem.put("item_type_id", itemTypeToRemote(cursor.getInt(1)));
		listItem.put("value", cursor.getString(2));
		listItem.put("order_col", cursor.getString(3));
		listItem.put("has_changed", cursor.getString(4));
		listItem.put("toodledo_id", cursor.getString(5));
		return listItem;
	}
		
	/**
	 * Reverse lookup of listItemTypes: local 4 finds the value at the key 3 and returns "3".
	 * Callers pass only types 2 and 4, both of which are mapped.
	 */
	private String itemTypeToRemote(int itemTypeId) {
		int index = listItemTypes.indexOfValue(itemTypeId);
		return String.valueOf(listItemTypes.keyAt(index));
	}
	
	/**
	 * Uploads GTD items that already have a server id and were modified since the last server
	 * update, in batches of 50. It excludes items merged by the latest download, then stores the
	 * time captured before the query as the new server update time.
	 */
	private void pushChangedGtdItems() throws JSONException {
		
		//organized in collections of 50
		JSONArray changedArray = new JSONArray();
		JSONObject postData = new JSONObject();
		String itemQuery = this.context.getString(R.string.Select_EveryTask_Sync);
		int i = 0;
						
		// The select text comes from the R.string.Select_EveryTask_Sync resource; this appends its
		// WHERE clause.
		itemQuery = itemQuery + " where modified_date > " + String.valueOf(lastServerUpdateTime) + " and everytask_id > 0 AND title <> '' "; 

		if (syncedIds.length() > 0) {
			itemQuery = itemQuery + " AND everytask_id NOT IN (" + syncedIds + ")";
		}
		
		// Captured before reading rows, so edits made while uploading have a later modified_date
		// and are picked up next time.
		Date time = new Date();
		
		Cursor cursor = database.rawQuery(itemQuery, new String[0]);
		int itemCount = cursor.getCount();
		while (cursor.moveToNext()) {
			changedArray.put(gtdItemToJson(cursor,2));
			i++;
			if (i == 50) {
				postData.put("gtditems", changedArray);			
				apiClient.updateItemSet(postData.toString());
				changedArray = new JSONArray();
				// Unlike pushDeletions, a fresh postData is created for each batch.
				postData = new JSONObject();
				i = 0;
			}			
		}
		cursor.close();
		if (changedArray.length() > 0) {
			postData.put("gtditems", changedArray);			
			apiClient.updateItemSet(postData.toString());			
		}
		SyncEngine.setLastServerUpdateTime(context, time.getTime());
		
		// Called after every changed item has been sent.
		apiClient.normalizeListIndexes();
	}
	
	/**
	 * Uploads GTD items that have no server id yet, in two passes: items in local lists 12 and 5
	 * first (remote lists 8 and 7 in gtdListIds), then all other lists.
	 */
	private void pushNewGtdItems() throws JSONException {
		String itemQuery = this.context.getString(R.string.Select_EveryTask_Sync);
		// Push the items in gtd lists 12 and 5 first
		itemQuery = itemQuery + " where everytask_id = 0 AND gtd_list_item_id in (12, 5) AND title <> '' "; 
		Cursor cursor = database.rawQuery(itemQuery, new String[0]);		
		this.pushGtdBatches(cursor);
		cursor.close();
		
		// Then push all other lists
		itemQuery = this.context.getString(R.string.Select_EveryTask_Sync);		
		itemQuery = itemQuery + " where everytask_id = 0 AND gtd_list_item_id not in (12, 5) AND title <> '' "; 
		cursor = database.rawQuery(itemQuery, new String[0]);
		this.pushGtdBatches(cursor);
		cursor.close();
	}
	
	/**
	 * Splits the cursor's rows into batches of 50 and hands each batch to pushGtdBatch. Example:
	 * 130 rows become batches of 50, 50 and 30.
	 */
	private void pushGtdBatches(Cursor cursor) throws JSONException {
		int i = 0;
		
		JSONArray changedArray = new JSONArray();		
		int itemCount = cursor.getCount();
		while (cursor.moveToNext()) {
			changedArray.put(gtdItemToJson(cursor,1));
			i++;
			if (i == 50) {
				this.pushGtdBatch(changedArray);
				changedArray = new JSONArray();
				i = 0;
			}			
		}
		if (changedArray.length() > 0) {
			pushGtdBatch(changedArray);
		}
	}			
	
	/**
	 * Sends one batch of new GTD items. For each response entry that carries item_id, it writes
	 * that server id onto the local row whose _id the server echoed as remote_id.
	 */
	private void pushGtdBatch(JSONArray changedArray) throws JSONException {
		JSONObject syncData;
		JSONArray updatedItems;		
		JSONArray contextIds = new JSONArray();
		JSONObject postData = new JSONObject();		
		
		if (changedArray.length() > 0) {
			postData.put("gtditems", changedArray);
			String resultString = apiClient.createItemSet(postData.toString());			
			syncData = new JSONObject(resultString);			
			updatedItems = syncData.getJSONArray("gtditems");
			for (int i = 0;i < updatedItems.length();i++) {
				JSONObject jsonObj = updatedItems.getJSONObject(i);
				// Entries without item_id are skipped, leaving that row's everytask_id at 0 so the
				// next sync sends it again.
				if (jsonObj.has("item_id")) {
					String sqlUpdateText = " UPDATE GTDItems set everytask_id = ?" + 
										 " where _id = ?";
					database.execSQL(sqlUpdateText, new Object[] {
							jsonObj.getLong("item_id"), jsonObj.getLong("remote_id") });
				}
			}
		}
	}
	
	
	/**
	 * Serializes one GTD row from the R.string.Select_EveryTask_Sync query by column position. It
	 * adds optional fields only when their column is not NULL, and adds date fields only when they
	 * are above 0. Local codes are converted to remote ones through the reverse lookups.
	 */
	private JSONObject gtdItemToJson(Cursor cursor, int recordType) throws JSONException {
		
		JSONObject item = new JSONObject();
		
		// Current time in seconds, set on every push whether the item is new or changed.
		item.put("created_date", ((new Date().getTime()) / 1000));
		if (recordType == 1) {
			item.put("remote_id", cursor.getString(0));
		} else {
			// recordType 1 is a new item identified by its local _id; otherwise column 16 holds
			// the server id.
			item.put("id", cursor.getString(16));
		}		
		item.put("title",cursor.getString(1));
		if (!cursor.isNull(20)) {			
			item.put("completed",cursor.getInt(20));
		}

		if (!cursor.isNull(2)) {			
			item.put("notes",cursor.getString(2));
		}
		
		if (!cursor.isNull(18)) {			
			item.put("project_id", cursor.getInt(18));
		}

		if (!cursor.isNull(19)) {			
			item.put("area_id", cursor.getInt(19));
		}
		
		long offSet = 0;
		java.util.TimeZone tz = java.util.TimeZone.getDefault();		
		// Raw offset excludes daylight saving. With an offset of 3600000 ms, a local due date of
		// 10000000 is sent as 13600000, and gtdItemToValues subtracts the same offset on the way
		// back.
		offSet = tz.getRawOffset();
		
		if (!cursor.isNull(5)) {
			long dueDate = cursor.getLong(5);
			if (dueDate > 0) {
				item.put("due_date", dueDate + offSet);
				item.put("due_time_present", cursor.getInt(6));
			}
		}
		
		if (!cursor.isNull(7)) {
			long startDate = cursor.getLong(7);
			if (startDate > 0) {
				item.put("start_date", startDate + offSet);
				item.put("start_time_present", cursor.getInt(8));
			}
		}

		if (!cursor.isNull(10)) {
			item.put("waiting_for", cursor.getString(10));
		}

		if (!cursor.isNull(11)) {
			long completedDate = cursor.getLong(11);
			if (completedDate > 0) {
				item.put("completed_date", completedDate + offSet);
			}
		}
						
		item.put("gtd_list_id", toRemoteGtdListId(cursor.getInt(3)));
		item.put("priority_id", toRemotePriority(cursor.getInt(9)));
		if (!cursor.isNull(13)) {
			item.put("project_status", toRemoteProjectStatus(cursor.getInt(13)));
		}
		
		if (!cursor.isNull(14)) {
			item.put("reminder_id", toRemoteReminder(cursor.getInt(14)));
		}
		
		if (!cursor.isNull(26)) {
			item.put("horizon_level", toRemoteHorizonLevel(cursor.getInt(26)));
		}
		
		if (!cursor.isNull(21)) {
			item.put("repeat_period_type", cursor.getString(21));
		}
		
		if (!cursor.isNull(22)) {
			item.put("repeat_period_number", cursor.getString(22));
		}
		
		if (!cursor.isNull(23)) {
			item.put("repeat_weekdays", cursor.getString(23));
		}
		
		if (!cursor.isNull(24)) {
			item.put("repeat_from_period", cursor.getString(24));
		}
		
		if (!cursor.isNull(27)) {
			item.put("list_index", cursor.getInt(27));
		}

		//process the linked lists, will be list items
		JSONArray listItemIds = new JSONArray();
		// Column 17 is a comma-separated id list; values of 0 or below are dropped, so "3,0,7"
		// sends ["3","7"].
		if (!cursor.isNull(17)) {
			String listItems = cursor.getString(17);
			String[] listItemArray = listItems.split(",");
			for (int i = 0; i < listItemArray.length; i++) {
				int listId = Integer.valueOf(listItemArray[i]);
				if (listId > 0) {
					listItemIds.put(listItemArray[i]);
				}
			}
		}
		
		item.put("listitem_ids", listItemIds);
		
		return item;
	}	

	/**
	 * Builds GTDItems column values from a downloaded item. It undoes the timezone shift on dates
	 * and maps remote codes to local ones. It also stores parent references as remote ids, or -1
	 * when absent, for resolveGtdParentLinks to translate later.
	 */
	private ContentValues gtdItemToValues(JSONObject item) throws JSONException {
		ContentValues values = new ContentValues();
		values.put("everytask_id",item.getString("id"));
		values.put("title",item.getString("title"));
		
		long offSet = 0;
		long date = 0;		
		java.util.TimeZone tz = java.util.TimeZone.getDefault();		
		offSet = tz.getRawOffset();
		
		date = this.optLongField(item, "due_date");
		if (date > 0) {
			// Subtracts the offset that gtdItemToJson added; a missing or nonpositive date is
			// stored as 0.
			date = date - offSet;
		} else {
			date = 0;
		}
		long dueDate = date;
		values.put("due_date",date);
		values.put("due_time_present",this.optIntField(item, "due_time_present"));		
		date = this.optLongField(item, "start_date");
		if (date > 0) {
			date = date - offSet;
		} else {
			date = 0;
		}
		values.put("start_date",date);
		values.put("start_time_present",this.optIntField(item, "start_time_present"));				
		
		if (!item.isNull("notes")) {
			values.put("notes",item.getString("notes"));
		}

		if (!item.isNull("waiting_for")) {
			values.put("waiting_for",item.getString("waiting_for"));
		}

		if (!item.isNull("completed")) {
			values.put("completed",item.getInt("completed"));
		}		


		date = this.optLongField(item, "completed_date");
		if (date > 0) {
			date = date - offSet;
			values.put("completed_date",date); 			
		} else {
			values.put("completed_date",0);
		}
		
		// 1 is used only when gtd_list_id is absent or null; a present but unmapped value becomes
		// 0 through the SparseIntArray default.
		int gtdListId = 1;
		if (!item.isNull("gtd_list_id")) {
			gtdListId = gtdListIds.get(item.getInt("gtd_list_id"));
		}
		values.put("gtd_list_item_id",gtdListId);
		
		if (!item.isNull("priority_id")) {			
			values.put("priority_id",priorityIds.get(item.getInt("priority_id")));
		}

		if (!item.isNull("project_status")) {			
			values.put("project_status",projectStatuses.get(item.getInt("project_status")));
		}

		if (!item.isNull("horizon_level")) {			
			values.put("horizon_level",horizonLevels.get(item.getInt("horizon_level")));
		}

		if (!item.isNull("reminder_id")) {			
			values.put("reminder_id",reminderIds.get(item.getInt("reminder_id")));
		}
		
		//set the reminder_time from the due date, reminder_id is the number of minutes before it
		int minuteOffset = -1;
		if (!item.isNull("reminder_id")) {			
			minuteOffset = item.getInt("reminder_id");
		}
		// No reminder_time is written without a due date or when the minute value is negative.
		if (minuteOffset >= 0 && dueDate > 0) {
			long reminderTime = dueDate - (minuteOffset * DateHelper.MINUTE_MILLIS);
			values.put("reminder_time", reminderTime); 
		}
		
		if (!item.isNull("list_index")) {			
			values.put("list_index",item.getInt("list_index"));
		}
		
		if (!item.isNull("toodledo_id")) {			
			values.put("toodledo_id",item.getInt("toodledo_id"));
		}
		
		
		if (!item.isNull("repeat_period_type")) {			
			values.put("repeat_period_type",item.getInt("repeat_period_type"));
		}
		
		if (!item.isNull("repeat_weekdays")) {			
			values.put("repeat_weekdays",item.getString("repeat_weekdays"));
		}

		if (!item.isNull("repeat_period_number")) {			
			values.put("repeat_period_number",item.getInt("repeat_period_number"));
		}

		if (!item.isNull("repeat_from_period")) {			
			values.put("repeat_from_period",item.getInt("repeat_from_period"));
		}
		
		if (!item.isNull("project_id")) {			
			values.put("everytask_project_id",item.getInt("project_id"));
		} else {
			// -1 marks the missing parent so resolveGtdParentLinks sets project_gtditem_id to 0.
			values.put("everytask_project_id",-1);
		}

		if (!item.isNull("area_id")) {			
			values.put("everytask_area_id",item.getInt("area_id"));
		} else {
			values.put("everytask_area_id",-1);
		}
				
		return values;
	}
	
	private int optIntField(JSONObject json, String field) throws JSONException {
		// org.json's isNull is true for both a missing key and a JSON null, so either gives 0.
		if (!json.isNull(field)) {
			return json.getInt(field);
		}
		return 0;
	}
	
	private long optLongField(JSONObject json, String field) throws JSONException {
		// Returns 0 for a missing or null field, which the date handling treats as no date.
		if (!json.isNull(field)) {
			return json.getLong(field);
		}
		return 0;
	}	
	
	private int toRemoteGtdListId(int gtdListId) {
		// Example: local list 11 returns remote 4; any unmapped local id returns 1.
		int index = gtdListIds.indexOfValue(gtdListId);
		if (index < 0) {
			return 1;
		} else {
			return gtdListIds.keyAt(index);
		}
	}
	
	private int toRemotePriority(int priorityId) {
		// An unmapped local priority returns 0, the remote key paired with local 18.
		int index = priorityIds.indexOfValue(priorityId);
		if (index < 0) {
			return 0;
		} else {
			return priorityIds.keyAt(index);
		}
	}
	
	private int toRemoteProjectStatus(int projectStatus) {
		// Unmapped local status returns remote 1.
		int index = projectStatuses.indexOfValue(projectStatus);
		if (index < 0) {
			return 1;
		} else {
			return projectStatuses.keyAt(index);
		}
	}
	
	private int toRemoteHorizonLevel(int horizonLevel) {
		// Unmapped local level returns remote 1.
		int index = horizonLevels.indexOfValue(horizonLevel);
		if (index < 0) {
			return 1;
		} else {
			return horizonLevels.keyAt(index);
		}
	}	

	private int toRemoteReminder(int reminderId) {
		// Unmapped local reminder returns -1, which gtdItemToValues would treat as having no
		// reminder_time if it came back.
		int index = reminderIds.indexOfValue(reminderId);
		if (index < 0) {
			return -1;
		} else {
			return reminderIds.keyAt(index);
		}
	}	
	
	/**
	 * Replaces the links between GTD item itemId and list items of types 2 and 4. Links to other
	 * property rows are left in place. One GTDItemProperty row is inserted per remote list-item id
	 * in items.
	 */
	private void saveListItemLinks(JSONArray items, int itemId) throws JSONException {
		String sqlUpdateText = " DELETE FROM GTDItemProperty WHERE list_item_id in ( " +
							   "SELECT _id FROM ListItems WHERE item_type_id in (2, 4) ) " +
							   " AND gtditem_id = " + String.valueOf(itemId);

		database.execSQL(sqlUpdateText);
		
		ContentValues gtdItemProps = new ContentValues();
		//save the property links
		for (int i = 0; i < items.length();i++) {
			gtdItemProps.clear();
			gtdItemProps.put("gtditem_id",itemId);
			int todoistId = items.getInt(i);
			// Translates through listItemIds; an id not loaded there yields 0 as the stored
			// list_item_id.
			int localListId = listItemIds.get(todoistId);			
			gtdItemProps.put("list_item_id",localListId);
			this.database.insertOrThrow("GTDItemProperty",null,gtdItemProps);		
		}
	}
	
	/**
	 * Rebuilds the remote-to-local id map from list items of types 2 and 4 that have a server id.
	 */
	private void loadListItemIds() {
		listItemIds = new SparseIntArray();

		String itemQuery = "select _id, everytask_id from ListItems where item_type_id in (2, 4) and everytask_id > 0 ";
		
		//map the remote ids to the local ids
		Cursor cursor = database.rawQuery(itemQuery, new String[0]);		
		while (cursor.moveToNext()) {
			listItemIds.put(cursor.getInt(1), cursor.getInt(0));
		}
		cursor.close();		
	}

	/**
	 * Removes the GTD triggers before merging downloaded rows. The first four DROP statements lack
	 * IF EXISTS, so a missing trigger makes this throw. It then installs a variant of the
	 * insert-dates trigger without the completed-date update, which restoreGtdTriggers drops
	 * again.
	 */
	private void prepareGtdTriggers() {
		//disable the listitems and gtditems triggers
		database.execSQL(" DROP TRIGGER \"main\".\"update_gtditems_context_tags\" "); //listitems by GtdItemUpdateTagsContexts
		database.execSQL(" DROP TRIGGER \"main\".\"insert_gtditems_context_tags\" "); //listitems by GtdItemInsertTagsContexts
		database.execSQL(" DROP TRIGGER \"main\".\"update_gtditems_update_dates\" ");
		database.execSQL(" DROP TRIGGER \"main\".\"insert_gtditems_update_dates\" ");
		database.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"insert_gtditems_list_index\" ");		
		database.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"update_gtditems_list_index\" ");

		//rebuild the insert_gtditems_update_dates trigger but remove completed_date update for completed items
		database.execSQL(context.getString(R.string.Trigger_GTDItemInsertUpdateDatesNoCompleteStatus));		
	}
	
	/**
	 * Undoes prepareGtdTriggers: recreates the six original triggers from string resources and
	 * removes the temporary variant, so the two must be changed together.
	 */
	private void restoreGtdTriggers() {
		//Restore the listitems and gtditems triggers
		database.execSQL(context.getString(R.string.Trigger_GTDItemInsertTagsContexts)); //listitems by GtdItemInsertTagsContexts
		database.execSQL(context.getString(R.string.Trigger_GTDItemUpdateTagsContexts)); //listitems by GtdItemUpdateTagsContexts
		database.execSQL(context.getString(R.string.Trigger_GTDItemInsertUpdateDates));
		database.execSQL(context.getString(R.string.Trigger_GTDItemUpdateChangeDates));
		database.execSQL(context.getString(R.string.Trigger_GTDItemInsertListIndex));		
		database.execSQL(context.getString(R.string.Trigger_GTDItemUpdateListIndex));
		database.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"insert_gtditems_update_dates_no_complete_status\" ");
	}
	
	/**
	 * Paired with restoreGtdDeleteTrigger in applyRemoteDeletions; the DROP lacks IF EXISTS, so
	 * the trigger must exist.
	 */
	private void dropGtdDeleteTrigger() {
		//disable the trigger that ensures item is removed from any list
		database.execSQL(" DROP TRIGGER \"main\".\"delete_gtditems_remove_lists\" ");
	}
	
	/**
	 * Recreates the trigger from the R.string.Trigger_GTDItemDeleteListItems resource.
	 */
	private void restoreGtdDeleteTrigger() {
		//Restore the gtditems delete trigger
		database.execSQL(context.getString(R.string.Trigger_GTDItemDeleteListItems));
	}	
	
	/**
	 * IF EXISTS lets this run even when the triggers are already absent.
	 */
	private void dropListItemTriggers() {
		//disable the listitems triggers
		database.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"delete_listitems\" ");
		database.execSQL(" DROP TRIGGER IF EXISTS \"main\".\"update_listitems\" ");
	}

	/**
	 * Recreates both list-item triggers from string resources after a phase 1 merge or deletion
	 * pass.
	 */
	private void restoreListItemTriggers() {
		//Restore the listitems triggers
		database.execSQL(context.getString(R.string.Trigger_ListItemsDelete));
		database.execSQL(context.getString(R.string.Trigger_ListItemUpdate));
	}
}
