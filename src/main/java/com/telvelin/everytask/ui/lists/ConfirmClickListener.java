package com.telvelin.everytask.ui.lists;

import android.content.DialogInterface;

/**
 * Dialog button that deletes the item shown in the detail fragment.
 */
class ConfirmClickListener implements android.content.DialogInterface.OnClickListener {

	final ItemDetailFragment fragment;

	ConfirmClickListener(ItemDetailFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		fragment.deleteItem();
	}

}
