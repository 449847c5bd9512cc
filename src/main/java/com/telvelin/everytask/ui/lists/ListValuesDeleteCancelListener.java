/*
 * Negative button of the delete-confirmation dialog; its onClick does nothing, so the selection
 * and the action mode stay as they were.
 */
package com.telvelin.everytask.ui.lists;

import android.content.DialogInterface;

class ListValuesDeleteCancelListener implements android.content.DialogInterface.OnClickListener {

	final ListValuesActionModeCallback actionCallback;

	ListValuesDeleteCancelListener(ListValuesActionModeCallback actionCallback) {
		this.actionCallback = actionCallback;
	}

	public void onClick(DialogInterface dialog, int which) {
	}

}
