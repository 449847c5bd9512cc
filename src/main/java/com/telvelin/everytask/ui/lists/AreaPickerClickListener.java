/*
 * Click handler for the item detail screen that opens a single-select picker for the fragment's
 * item.
 */
package com.telvelin.everytask.ui.lists;

import android.view.View;

import com.telvelin.everytask.ui.dialogs.SingleSelectDialog;

/**
 * Single-select dialog of type 200, starting from the item's area (areaId).
 */
class AreaPickerClickListener implements View.OnClickListener {

	final ItemDetailFragment fragment;

    AreaPickerClickListener(ItemDetailFragment fragment) {
        this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// itemId and areaId are read from the fragment at each click, not stored by the
		// constructor, so the dialog starts from the area the fragment holds now.
		SingleSelectDialog.show(fragment.itemId, fragment.areaId, 200,
				fragment.getFragmentManager());

	}

}
