/*
 * Dialog button handler that holds the item detail fragment; its onClick takes no action.
 */
package com.telvelin.everytask.ui.lists;

import android.content.DialogInterface;

class DismissClickListener implements android.content.DialogInterface.OnClickListener {

	final ItemDetailFragment fragment;

	DismissClickListener(ItemDetailFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int which) {
	}

}
