package com.telvelin.everytask.ui.lists;

import android.view.View;

import com.telvelin.everytask.ui.dialogs.SingleSelectDialog;

/**
 * Shows a single-select dialog for this item's priority, passing the current priorityLevel with
 * type 3.
 */
class PriorityPickerClickListener implements View.OnClickListener {

	final ItemDetailFragment fragment;

	PriorityPickerClickListener(ItemDetailFragment fragment) {
		this.fragment = fragment;

	}

	@Override
	public void onClick(View v) {

		SingleSelectDialog.show(fragment.itemId, fragment.priorityLevel, 3,
				fragment.getFragmentManager());

	}

}
