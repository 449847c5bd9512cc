/*
 * Starts multi-select on a long press: the pressed item's position and id become a new selection
 * map, and an action mode with ItemListActionModeCallback begins.
 */
package com.telvelin.everytask.ui.lists;

import android.database.Cursor;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;

class ItemListLongClickListener implements AdapterView.OnItemLongClickListener {

	final GtdItemListFragment fragment;

	ItemListLongClickListener(GtdItemListFragment gtdItemListFragment) {
		fragment = gtdItemListFragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		if (fragment.actionMode == null) {
			final Cursor cursor = (Cursor) fragment.adapter.getItem(position);
			final int itemId = cursor.getInt(0);
			fragment.selectedItems = new SparseIntArray();
			fragment.selectedItems.put(position, itemId);
			fragment.actionMode = fragment.getSherlockActivity().startActionMode(new ItemListActionModeCallback(fragment));
			fragment.actionMode.invalidate();

			fragment.adapter.notifyDataSetChanged();
		} else {
			// A long press during an active mode is not consumed, so it is left to normal
			// handling.
			return false;
		}
		return true;
	}

}
