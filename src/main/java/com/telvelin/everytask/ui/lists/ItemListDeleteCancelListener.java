/*
 * Handles the negative button of the delete confirmation dialog; it does nothing, so the selection
 * and the action mode stay as they were.
 */
package com.telvelin.everytask.ui.lists;

import android.content.DialogInterface;

class ItemListDeleteCancelListener implements DialogInterface.OnClickListener {

	final ItemListActionModeCallback callback;

	ItemListDeleteCancelListener(ItemListActionModeCallback actionModeCallback) {
		this.callback = actionModeCallback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// nothing to do when the deletion is cancelled
	}
}
