/*
 * Opens the date dialog for the detail fragment's item, starting from its due date and whether
 * that date carries a time.
 */
package com.telvelin.everytask.ui.lists;

import android.view.View;

import com.telvelin.everytask.ui.dialogs.DateTimeDialogFragment;

class DueDatePickerClickListener implements View.OnClickListener {

	final ItemDetailFragment fragment;

	DueDatePickerClickListener(ItemDetailFragment fragment) {
		this.fragment = fragment;

	}

	@Override
	public void onClick(View v) {

		// Passes 2 as the last argument; the start-date listener passes 1 along with the start
		// fields.
		DateTimeDialogFragment.showDateDialog(fragment.getFragmentManager(), fragment.itemId, fragment.dueDate, 
				fragment.dueHasTime, 2);


	}

}
