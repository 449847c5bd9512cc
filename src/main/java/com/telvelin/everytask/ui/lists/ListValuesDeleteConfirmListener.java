/*
 * Positive button of the delete-confirmation dialog. It deletes every selected value row through
 * the content resolver, one delete per row matched by _id, and then clears the selection and
 * refreshes the list.
 */
package com.telvelin.everytask.ui.lists;

import android.content.DialogInterface;

import com.telvelin.everytask.provider.ListItemsContract;

class ListValuesDeleteConfirmListener implements android.content.DialogInterface.OnClickListener {

	final ListValuesActionModeCallback actionCallback;

	ListValuesDeleteConfirmListener(ListValuesActionModeCallback actionCallback) {
		this.actionCallback = actionCallback;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Keys of selectedItems are list positions; valueAt gives the row id stored for each.
		for (int i = 0; i < actionCallback.listFragment.selectedItems.size(); i++) {
			int valueId = actionCallback.listFragment.selectedItems.valueAt(i);

			String selectionCriteria = "_id=?";
			String[] valueIdarray = { String.valueOf(valueId) };
			actionCallback.listFragment
					.getActivity()
					.getContentResolver()
					.delete(ListItemsContract.listItemsUri,
							selectionCriteria, valueIdarray);
		}

		actionCallback.listFragment.clearSelection();
		// Invalidating after the selection is cleared makes the action bar be prepared again for
		// the emptied selection.
		actionCallback.listFragment.actionMode.invalidate();
		actionCallback.listFragment.onRefresh();
	}

}
