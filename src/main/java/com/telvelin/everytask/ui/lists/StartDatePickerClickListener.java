/*
 * Opens the date dialog for the detail fragment's item, starting from its start date and its
 * start-has-time flag.
 */
package com.telvelin.everytask.ui.lists;

import android.view.View;

import com.telvelin.everytask.ui.dialogs.DateTimeDialogFragment;

class StartDatePickerClickListener implements View.OnClickListener {

	final ItemDetailFragment fragment;
	
	StartDatePickerClickListener(ItemDetailFragment fragment) {
		this.fragment = fragment;

	}
	
	
	
	@Override
	public void onClick(View v) {
	
		// The trailing 1 sets this call apart from the due-date listener's, which passes 2.
		DateTimeDialogFragment.showDateDialog(fragment.getFragmentManager(), fragment.itemId,
				fragment.startDate, fragment.startHasTime, 1);

	}
	
	

}
