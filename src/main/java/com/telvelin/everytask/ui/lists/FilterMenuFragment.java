/*
 * Builds the sliding filter menu: an expandable list of five groups filled from string resources,
 * the item content provider and the saved TaskFilter. For each group, selectedByGroup maps item id
 * to 1 if marked or 0 if not. lastSelected holds the marked id for the single-choice groups 0, 1
 * and 4. The listener classes in this package read and change these package-level fields, then
 * save settings. onCreateView must run before onActivityCreated, since the loaders read settings.
 */
package com.telvelin.everytask.ui.lists;

import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.telvelin.everytask.R;
import com.telvelin.everytask.adapter.FilterMenuAdapter;
import com.telvelin.everytask.model.ItemRef;
import com.telvelin.everytask.model.TaskFilter;
import com.telvelin.everytask.provider.FilterListItemsContract;
import com.telvelin.everytask.provider.GtdItemsContract;
import com.telvelin.everytask.ui.GTDItemListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterMenuFragment extends SherlockFragment {

	private ExpandableListView filterList;
	private LinearLayout clearFilterRow;
	private List groupNames;
	/**
	 * Keyed by the group's display name from groupNames, not by its index.
	 */
	private HashMap childItems;
	FilterMenuAdapter adapter;
	/**
	 * Maps an Integer group index to a SparseIntArray of item id to mark; the adapter receives
	 * this same map as its filter counts.
	 */
	HashMap selectedByGroup;
	SparseIntArray lastSelected;
	EditText searchEdit;
	private ImageView removeSearchButton;
	/**
	 * Hidden view that takes focus so the search box is not left focused.
	 */
	TextView focusHolder;
	TaskFilter settings;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Created and loaded here because every loader in onActivityCreated compares rows against
		// it.
		settings = new TaskFilter(getActivity());
		settings.loadFilter();
		View v = inflater.inflate(R.layout.filter_menu_list, container, false);
		filterList = (ExpandableListView) v.findViewById(R.id.filter_list);
		clearFilterRow = (LinearLayout) v.findViewById(R.id.clear_filter_row);
		focusHolder = (TextView) v.findViewById(R.id.editInvisibleFocusHolder);		
		searchEdit = (EditText) v.findViewById(R.id.search_edit);	
		removeSearchButton = (ImageView) v.findViewById(R.id.remove_search_button);
		
		clearFilterRow.setOnClickListener(new ClearFilterClickListener(this));
		removeSearchButton.setOnClickListener(new ClearSearchClickListener(this));
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
		return v;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		childItems = new HashMap();
		selectedByGroup = new HashMap();
		lastSelected = new SparseIntArray();
		// The loaders look groups up with groupNames.get(0..4), so filter_list needs at least five
		// entries.
		groupNames = new ArrayList<String>();
		String[] filterString = getResources().getStringArray(R.array.filter_list);
		for(int i = 0; i < filterString.length; i++){
			groupNames.add(filterString[i]);
		}
		
		loadDueAndPriority();
		loadAreas();
		// Type 4 fills group 3 and type 2 fills group 2.
		loadTypeValues(4);
		loadTypeValues(2);
		
		adapter = new FilterMenuAdapter(getActivity(), groupNames, childItems);
		// Passes the same map instance the listeners change, so their edits appear after
		// notifyDataSetChanged.
		adapter.setFilterCounts(selectedByGroup);
		filterList.setOnChildClickListener(new FilterChildClickListener(this));
		filterList.setAdapter(adapter);
		((GTDItemListActivity)getActivity()).f().setOnOpenedListener(new MenuOpenedListener(this));

	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reloads the saved filter each time the fragment starts, so the marks rebuilt by refresh
		// follow what was last saved.
		settings.loadFilter();
		refresh();
	}


	/**
	 * Each loader puts fresh arrays into selectedByGroup and fresh rows into childItems, replacing
	 * the previous entries for its group.
	 */
	void refresh() {
		childItems.clear();
		loadDueAndPriority();
		loadAreas();
		loadTypeValues(4);
		loadTypeValues(2);
		// Setting the text fires SearchTextWatcher, which saves the text just loaded again unless
		// the box stays empty.
		searchEdit.setText(settings.getSearchText());
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
	}


	/**
	 * Static entry point that lets the click listener reach the private selectedKeys.
	 */
	static String selectedKeysOf(FilterMenuFragment fragment, SparseIntArray group) {
		return fragment.selectedKeys(group);
	}


	/**
	 * Joins the ids whose mark is above 0 in ascending key order; for {3:1, 5:0, 7:1} it returns
	 * "3,7", and for an empty array or one with no marks it returns "".
	 */
	private String selectedKeys(SparseIntArray group) {
		String val = "";
		for(int i = 0; i < group.size(); i++){
			if(group.valueAt(i) > 0){
				if(val.length() > 0){
					val += "," + String.valueOf(group.keyAt(i));
				}
				else{
					val += String.valueOf(group.keyAt(i));
				}
			}
		}
		return val;
	}


	/**
	 * Group 0 uses ids 1..n by position in due_list and is matched against getDueFilter; group
	 * 1 takes ids from priority_list_id and is matched against getPriorityFilter.
	 */
	private void loadDueAndPriority() {
		List row;
		SparseIntArray rowSelected;
		String[] dueList;
		dueList = getResources().getStringArray(R.array.due_list);
		row = new ArrayList();
		rowSelected = new SparseIntArray();
		// Example: a due_list of four entries gives ids 1 to 4; if getDueFilter returns 2, only id
		// 2 is marked and lastSelected[0] becomes 2, while 0 marks none.
		for(int i = 0; i < dueList.length; i++) {
			row.add(new ItemRef(i + 1, dueList[i]));
			if(settings.getDueFilter() == i + 1) {
					rowSelected.put(1 + i, 1);
					lastSelected.put(0, 1 + i);
			}
			else {
					rowSelected.put(1 + i, 0);
			}
			
			
		}
		childItems.put(groupNames.get(0), row);
		selectedByGroup.put(0, rowSelected);
		
		String[] priority;
		String[] priorityId;
		SparseIntArray priorityrowSelected;
		List priorityrow;
		priority = getResources().getStringArray(R.array.priority_list);
		priorityId = getResources().getStringArray(R.array.priority_list_id);
		priorityrowSelected = new SparseIntArray();
		priorityrow = new ArrayList();
		for(int i = 0; i < priority.length; i++) {
			// priority_list_id must be at least as long as priority_list and hold integer strings,
			// or indexing or Integer.valueOf throws.
			priorityrow.add(new ItemRef(Integer.valueOf(priorityId[i]), priority[i]));
			if(settings.getPriorityFilter() == Integer.valueOf(priorityId[i])) {
				priorityrowSelected.put(Integer.valueOf(priorityId[i]), 1);
				lastSelected.put(1, Integer.valueOf(priorityId[i]));
			}
			else {
				priorityrowSelected.put(Integer.valueOf(priorityId[i]), 0);
			}
		}
		childItems.put(groupNames.get(1), priorityrow);
		selectedByGroup.put(1, priorityrowSelected);
		
	}


	protected void loadAreas() {
		
		String[] list_columns = {
				"_id", 
				"title",
		};
		
		// Group 4 lists matching items sorted by title; the one whose _id equals getAreaFilter is
		// marked.
		Cursor cursor = getActivity().getContentResolver().query(GtdItemsContract.gtdItemsUri, list_columns, "gtd_list_item_id=12" + " AND horizon_level=218", null, "title");
		// Rows are in title order; the marks map covers every returned _id, marked or not.
		List childrow = new ArrayList();
		SparseIntArray childrowselected = new SparseIntArray();
		while (cursor.moveToNext()) {
					childrow.add(new ItemRef(cursor.getInt(0), cursor.getString(1)));
					if(settings.getAreaFilter() == cursor.getInt(0)) {
						childrowselected.put(cursor.getInt(0), 1);
						// Records the loaded choice so the next tap in group 4 can clear it.
						lastSelected.put(4, cursor.getInt(0));
					}
					else {
						childrowselected.put(cursor.getInt(0), 0);
					}
		}
		childItems.put(groupNames.get(4), childrow);
		selectedByGroup.put(4, childrowselected);
		cursor.close();
	}
	
	/**
	 * Type 4 is checked with hasTag, any other type with hasContext.
	 */
	protected void loadTypeValues(int itemTypeId) {
		
		// type 4 fills group 3, any other type fills group 2
		String selection = "item_type_id=?";
		String[] selectionArgs = {String.valueOf(itemTypeId)};
		String[] list_columns = {
				"_id", 
				"value"};
		// Values come back in ascending order, so the menu lists them alphabetically.
		Cursor cursor = getActivity().getContentResolver().query(FilterListItemsContract.filterListItemsUri, list_columns, selection, selectionArgs, "value ASC ");
		List childrow = new ArrayList();
		SparseIntArray childrowselected = new SparseIntArray();
		while (cursor.moveToNext()) {
					int valueId = cursor.getInt(0);
					childrow.add(new ItemRef(valueId, cursor.getString(1)));
					// lastSelected is not set here because these groups allow several marks at
					// once.
					int selected = ((itemTypeId == 4) ? settings.hasTag(valueId) : settings.hasContext(valueId)) ? 1 : 0;
					childrowselected.put(valueId, selected);
		}
		if(itemTypeId == 4) {
			childItems.put(groupNames.get(3), childrow);
			selectedByGroup.put(3, childrowselected);
		}
		else {
			childItems.put(groupNames.get(2), childrow);
			selectedByGroup.put(2, childrowselected);
		}
		cursor.close();
	}
	
}
