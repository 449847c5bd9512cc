package com.telvelin.everytask.ui.lists;

import android.view.View;

import com.telvelin.everytask.ui.dialogs.SingleSelectDialog;

/**
 * Single-select dialog for the item's horizon level, type 7, passing the current reminderId.
 */
class HorizonLevelPickerClickListener implements View.OnClickListener {

	final ItemDetailFragment fragment;

    HorizonLevelPickerClickListener(ItemDetailFragment fragment) {
		this.fragment = fragment;

	}

	
	@Override
	public void onClick(View v) {
		SingleSelectDialog.show(fragment.itemId, fragment.reminderId, 7,
				fragment.getFragmentManager());

	}

}
