package com.telvelin.everytask.ui.lists;

import android.view.View;

import com.telvelin.everytask.ui.dialogs.SingleSelectDialog;

/**
 * Single-select dialog of type 100, starting from the item's priorityId.
 */
class TagsFilterClickListener implements View.OnClickListener {

	final ItemDetailFragment fragment;

	TagsFilterClickListener(ItemDetailFragment fragment) {
        this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		SingleSelectDialog.showDialog(fragment.itemId, fragment.priorityId, 100,
				fragment.getFragmentManager());

	}

}
