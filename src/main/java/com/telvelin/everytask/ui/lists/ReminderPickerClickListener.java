/*
 * Opens a simple list dialog of type 5 when clicked; unlike the other detail pickers, it passes no
 * item id or current value.
 */
package com.telvelin.everytask.ui.lists;

import android.view.View;

import com.telvelin.everytask.ui.dialogs.SimpleListDialogFragment;

class ReminderPickerClickListener implements View.OnClickListener {

	final ItemDetailFragment fragment;

	ReminderPickerClickListener(ItemDetailFragment fragment) {
		this.fragment = fragment;

	}

	@Override
	public void onClick(View v) {

		SimpleListDialogFragment.showSimpleListDialog(5,
				fragment.getFragmentManager());

	}

}
