/*
 * OptionDialog variant that keeps a list widget's chosen contexts (type 2) or tags (type 4) in
 * ListWidgetPrefs. The widget id arrives as a string argument and is parsed with Integer.valueOf.
 * loadItems splits the stored comma-joined ids into selectedItemIds. saveSelection walks every
 * adapter row, keeps the ticked ones, and writes their comma-joined ids and names back under the
 * same widget id.
 */
package com.telvelin.everytask.ui.dialogs;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseBooleanArray;

import com.telvelin.everytask.util.ListWidgetPrefs;

import java.util.ArrayList;
import java.util.Arrays;

public class ItemSelectDialog extends OptionDialog{

	@Override
	protected void saveSelection() {
	
		int widgetId= Integer.valueOf(getArguments().getString("itemid"));
		
		SparseBooleanArray checked = adapter.getCheckedItems();
		// Example: if the rows with ids 3 and 7, named Home and Work, are ticked, the ids become
		// "3,7" and the names "Home,Work", with no trailing comma.
		String selectedIDs = "", selectedNames = "";	

		// Walks every row, not just the drawn ones, moving the cursor with getItem.
		for (int i = 0; i < adapter.getCount(); i++) {
			Cursor crs = (Cursor) adapter.getItem(i);
			// Rows never drawn keep their stored selection.
			if (checked.get(i, isItemSelected(crs.getString(0)))) {
				if(selectedIDs.length() > 0){
					selectedIDs = selectedIDs + "," + crs.getString(0);
					selectedNames = selectedNames + "," + crs.getString(2);
				}else{
					selectedIDs = crs.getString(0);
					selectedNames = crs.getString(2);
				}				
			}
		}

		// Item types other than 2 and 4 write nothing.
		switch(itemType){			
			case 2:
				ListWidgetPrefs.setContextIds(getActivity(), widgetId, selectedIDs);
				ListWidgetPrefs.setContextNames(getActivity(), widgetId, selectedNames);
				break;

			case 4:
				ListWidgetPrefs.setTagIds(getActivity(), widgetId, selectedIDs);
				ListWidgetPrefs.setTagNames(getActivity(), widgetId, selectedNames);
				break;
		}

	}

	@Override
	protected void loadItems() {

		selectedItemIds = new ArrayList<String>();

		int widgetId= Integer.valueOf(getArguments().getString("itemid"));		
		String prevSelectedIDs = "";

		switch(itemType){
			case 2:
				prevSelectedIDs = ListWidgetPrefs.getContextIds(getActivity(), widgetId);
				break;

			case 4:
				prevSelectedIDs = ListWidgetPrefs.getTagIds(getActivity(), widgetId);
				break;
		}

		// Guarded because splitting an empty string yields one empty id rather than an empty list.
		if(prevSelectedIDs.length() > 0)
			selectedItemIds = new ArrayList<String>(Arrays.asList(prevSelectedIDs.split(",")));
	}
	
	public static OptionDialog newInstance(String widgetId, int listTypeKey) {
		OptionDialog frag = new ItemSelectDialog();
		Bundle args = new Bundle();
		args.putString("itemid", widgetId);
		args.putInt("itemtype", listTypeKey);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Replaces any dialog already tagged "listsdialog" in the same transaction, which is also
	 * added to the back stack.
	 */
	public static void showItemSelectDialog(long widgetId, int listTypeKey, FragmentManager fragmentManager, Fragment fragment) {
		// Create and show the dialog.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment prev = fragmentManager.findFragmentByTag("listsdialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		OptionDialog frag = ItemSelectDialog.newInstance(String.valueOf(widgetId), listTypeKey);
		frag.show(ft, "listsdialog");
	}
}
