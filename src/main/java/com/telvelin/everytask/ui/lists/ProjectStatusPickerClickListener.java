package com.telvelin.everytask.ui.lists;

import android.view.View;

import com.telvelin.everytask.ui.dialogs.SingleSelectDialog;

/**
 * Single-select dialog for the item's project status, type 6, passing the current reminderId.
 */
class ProjectStatusPickerClickListener implements View.OnClickListener {

	final ItemDetailFragment fragment;

    ProjectStatusPickerClickListener(ItemDetailFragment fragment) {
		this.fragment = fragment;

	}

	
	@Override
	public void onClick(View v) {
		SingleSelectDialog.show(fragment.itemId, fragment.reminderId, 6,
				fragment.getFragmentManager());

	}

}
