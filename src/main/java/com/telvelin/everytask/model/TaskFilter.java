/*
 * Holds the task list filter in memory between an explicit load and save: loadFilter fills every
 * field, the setters and reset change only memory, and nothing reaches storage until saveFilter.
 * Contexts and tags are kept as comma-joined id strings, and saving turns each string into inserts
 * and deletes so the table ends up matching it. Setters and reset keep every string non-null,
 * which hasContext, hasTag and isFilterActive rely on when they call length().
 */
package com.telvelin.everytask.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.telvelin.everytask.provider.FilterItemsContract;
import com.telvelin.everytask.provider.FilterListItemsContract;

import java.util.Arrays;
import java.util.List;

/**
 * The task list filter. Search text, due range, priority and area live in the preferences; the
 * chosen contexts (ListItems type 2) and tags (type 4) live in the FilterItems table, where the
 * filter summary and the item pickers edit them too.
 */
public class TaskFilter {

	/**
	 * Every preference key is this prefix plus a short name, e.g. PREFIX + "due"; loadFilter and
	 * saveFilter must use the same names.
	 */
	private static final String PREFIX = "com.telvelin.everytask.filter.";

	private Context context;
	private String searchText = "";
	private int dueFilter;
	private int priorityFilter;
	private int areaFilter;
	private String contexts = "";
	private String tags = "";

	public TaskFilter(Context context) {
		this.context = context;
	}

	public void loadFilter() {
		// Missing keys fall back to "" and 0, the same values reset uses, so nothing stored reads
		// as no filter.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		searchText = prefs.getString(PREFIX + "search", "");
		dueFilter = prefs.getInt(PREFIX + "due", 0);
		priorityFilter = prefs.getInt(PREFIX + "priority", 0);
		areaFilter = prefs.getInt(PREFIX + "area", 0);
		// Contexts and tags are read from the table, not from preferences, so changes the pickers
		// made there show up on the next load.
		contexts = readFilterItems(2);
		tags = readFilterItems(4);
	}

	/**
	 * Preferences go first through commit, which blocks until written and whose result is ignored;
	 * then the context rows are synced, then the tag rows.
	 */
	public void saveFilter() {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.putString(PREFIX + "search", searchText)
			.putInt(PREFIX + "due", dueFilter)
			.putInt(PREFIX + "priority", priorityFilter)
			.putInt(PREFIX + "area", areaFilter)
			.commit();
		writeFilterItems(2, contexts);
		writeFilterItems(4, tags);
	}

	/**
	 * Clears memory only; stored preferences and table rows stay as they were until saveFilter
	 * runs.
	 */
	public void reset() {
		searchText = "";
		dueFilter = 0;
		priorityFilter = 0;
		areaFilter = 0;
		contexts = "";
		tags = "";
	}

	public boolean isFilterActive() {
		// Any positive number or non-empty string makes the filter active; negative numbers count
		// as inactive.
		return dueFilter > 0 || priorityFilter > 0 || areaFilter > 0 || contexts.length() > 0
				|| tags.length() > 0 || searchText.length() > 0;
	}

	public boolean hasContext(int id) {
		return contains(contexts, id);
	}

	public boolean hasTag(int id) {
		return contains(tags, id);
	}

	private static boolean contains(String ids, int id) {
		// Matches whole ids: for "3,12", ids 3 and 12 match but 1 does not. Ids must be joined
		// without spaces, since " 12" is not "12".
		return ids.length() > 0 && Arrays.asList(ids.split(",")).contains(String.valueOf(id));
	}

	/** Comma-joined ids of the list items of this type that have a FilterItems row. */
	private String readFilterItems(int itemType) {
		String ids = "";
		Cursor cursor = context.getContentResolver().query(FilterListItemsContract.filterListItemsUri,
				new String[] { "_id" }, "item_type_id=? AND filter_item_id is not null",
				new String[] { String.valueOf(itemType) }, "_id");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Rows come ordered by _id, so ids 5, 2 and 9 read as "2,5,9"; a null cursor or no
				// rows gives "".
				ids += (ids.length() > 0 ? "," : "") + cursor.getInt(0);
			}
			cursor.close();
		}
		return ids;
	}

	/** Makes the FilterItems rows of this type match the comma-joined ids. */
	private void writeFilterItems(int itemType, String ids) {
		// Example: present "2,5" and wanted "5,9" delete the row for 2 and insert one for 9,
		// leaving 5 untouched.
		List<String> wanted = Arrays.asList(ids.length() > 0 ? ids.split(",") : new String[0]);
		// An empty read splits into a single "", which the length check below skips.
		List<String> present = Arrays.asList(readFilterItems(itemType).split(","));
		for (String id : present) {
			if (id.length() > 0 && !wanted.contains(id))
				context.getContentResolver().delete(FilterItemsContract.buildItemUri(id), null, null);
		}
		for (String id : wanted) {
			// Each wanted id missing from the table gets a new row keyed by that list item id.
			if (!present.contains(id)) {
				ContentValues values = new ContentValues();
				values.put(FilterItemsContract.LIST_ITEM_ID, id);
				context.getContentResolver().insert(FilterItemsContract.filterItemsUri, values);
			}
		}
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText == null ? "" : searchText;
	}

	/** Due range: 0 none, 1 overdue, 2 today, 3 tomorrow, 4 next 7 days. */
	public int getDueFilter() {
		return dueFilter;
	}

	public void setDueFilter(int dueFilter) {
		this.dueFilter = dueFilter;
	}

	/** Priority (ListItems id), 0 for none. */
	public int getPriorityFilter() {
		return priorityFilter;
	}

	public void setPriorityFilter(int priorityFilter) {
		this.priorityFilter = priorityFilter;
	}

	/** Area (GTDItems id), 0 for none. */
	public int getAreaFilter() {
		return areaFilter;
	}

	public void setAreaFilter(int areaFilter) {
		this.areaFilter = areaFilter;
	}

	public String getContexts() {
		return contexts;
	}

	public void setContexts(String contexts) {
		this.contexts = contexts == null ? "" : contexts;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags == null ? "" : tags;
	}
}
