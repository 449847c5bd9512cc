package com.telvelin.everytask.ui.lists;

import android.content.DialogInterface;

/**
 * Dismissing the dialog leaves the selection and action mode unchanged.
 */
class DeleteCancelListener implements DialogInterface.OnClickListener {

	final ActionModeCallback callback;

	DeleteCancelListener(ActionModeCallback actionModeCallback) {
		this.callback = actionModeCallback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// nothing to do when the deletion is cancelled
	}
}
