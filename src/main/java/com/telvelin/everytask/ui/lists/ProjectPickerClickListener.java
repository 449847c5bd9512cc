/*
 * Click handler for the detail fragment that shows a single-select dialog through the fragment's
 * manager.
 */
package com.telvelin.everytask.ui.lists;

import android.view.View;

import com.telvelin.everytask.ui.dialogs.SingleSelectDialog;

/**
 * Single-select dialog of type 100, starting from the item's project (projectId).
 */
class ProjectPickerClickListener implements View.OnClickListener {

	final ItemDetailFragment fragment;

	ProjectPickerClickListener(ItemDetailFragment fragment) {
        this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// itemId and projectId are read at click time rather than captured in the constructor.
		SingleSelectDialog.show(fragment.itemId, fragment.projectId, 100,
				fragment.getFragmentManager());

	}

}
