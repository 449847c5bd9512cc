/*
 * Long-press handler for the values list that begins multi-select.
 */
package com.telvelin.everytask.ui.lists;

import android.database.Cursor;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;

class ListValuesLongClickListener implements AdapterView.OnItemLongClickListener {

	final ListValuesFragment listFragment;

	ListValuesLongClickListener(ListValuesFragment listFragment) {
		this.listFragment = listFragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		boolean result;
		// Returning false while an action mode is open leaves the press unhandled, so a second
		// long press starts nothing new.
		if (listFragment.actionMode != null) {
			result = false;
		} else {
			// Start the CAB using the ActionMode.Callback
			Cursor cursor = (Cursor) listFragment.adapter.getItem(position);
			int valueId = cursor.getInt(0);

			// A fresh map drops any earlier selection; the key is the list position and the value
			// is the row _id read from column 0.
			listFragment.selectedItems = new SparseIntArray();

			listFragment.selectedItems.put(position, valueId);

			listFragment.actionMode = listFragment.getSherlockActivity()
					.startActionMode(new ListValuesActionModeCallback(listFragment));
			listFragment.actionMode.invalidate();
			// Redraws the rows so the pressed one picks up the highlight from the adapter's
			// selection map.
			listFragment.adapter.notifyDataSetChanged();
			result = true;
		}
		return result;
	}

}
