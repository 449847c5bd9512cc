/*
 * On confirmation, deletes each item id in the fragment's selection through the content resolver,
 * then clears the selection and refreshes the action mode.
 */
package com.telvelin.everytask.ui.lists;

import android.content.DialogInterface;

import com.telvelin.everytask.provider.GtdItemsContract;

class ItemListDeleteConfirmListener implements DialogInterface.OnClickListener {

	final ItemListActionModeCallback callback;

	ItemListDeleteConfirmListener(ItemListActionModeCallback actionModeCallback) {
		callback = actionModeCallback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		for (int i = 0; i < callback.fragment.selectedItems.size(); i++) {
			final int itemId = callback.fragment.selectedItems.valueAt(i);
			final String args[] = new String[] { String.valueOf(itemId) };
			callback.fragment.getActivity().getContentResolver()
					.delete(GtdItemsContract.buildItemUri(String.valueOf(itemId)), "_id=?", args);
			// Notifying the items URI after each delete tells observers of that URI that its data
			// changed.
			callback.fragment.getActivity().getContentResolver()
					.notifyChange(GtdItemsContract.gtdItemsUri, null);
		}
		// Clearing comes before invalidate, so the action bar refreshes against the empty
		// selection.
		callback.fragment.clearSelection();
		callback.fragment.actionMode.invalidate();
	}
}
