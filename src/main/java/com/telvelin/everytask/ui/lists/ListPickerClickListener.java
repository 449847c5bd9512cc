package com.telvelin.everytask.ui.lists;

import android.view.View;

import com.telvelin.everytask.ui.dialogs.SingleSelectDialog;

/**
 * Single-select dialog for the item's list, type 1, passing the current reminderId.
 */
class ListPickerClickListener implements View.OnClickListener {

	final ItemDetailFragment fragment;

    ListPickerClickListener(ItemDetailFragment fragment) {
		this.fragment = fragment;

	}

	
	@Override
	public void onClick(View v) {
		SingleSelectDialog.show(fragment.itemId, fragment.reminderId, 1,
				fragment.getFragmentManager());

	}

}
