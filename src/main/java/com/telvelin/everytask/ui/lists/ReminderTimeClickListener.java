package com.telvelin.everytask.ui.lists;

import android.view.View;

import com.telvelin.everytask.ui.dialogs.SingleSelectDialog;

/**
 * Single-select dialog for reminder time, type 1, passing the current reminderId.
 */
class ReminderTimeClickListener implements View.OnClickListener {

	final ItemDetailFragment fragment;

    ReminderTimeClickListener(ItemDetailFragment fragment) {
		this.fragment = fragment;

	}

	
	@Override
	public void onClick(View v) {
		SingleSelectDialog.show2(fragment.itemId, fragment.reminderId, 1,
				fragment.getFragmentManager());

	}

}
