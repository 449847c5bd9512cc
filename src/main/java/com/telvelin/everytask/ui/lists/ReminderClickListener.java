package com.telvelin.everytask.ui.lists;

import android.view.View;

import com.telvelin.everytask.ui.dialogs.SingleSelectDialog;

/**
 * Single-select dialog for the item's reminder, with type 6.
 */
class ReminderClickListener implements View.OnClickListener {

	final ItemDetailFragment fragment;

    ReminderClickListener(ItemDetailFragment fragment) {
		this.fragment = fragment;

	}

	
	@Override
	public void onClick(View v) {
		SingleSelectDialog.show2(fragment.itemId, fragment.reminderId, 6,
				fragment.getFragmentManager());

	}

}
