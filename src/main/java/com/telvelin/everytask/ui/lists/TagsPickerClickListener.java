/*
 * Clicking the attached view opens the option dialog for the detail fragment's current item.
 */
package com.telvelin.everytask.ui.lists;

import android.view.View;

import com.telvelin.everytask.ui.dialogs.OptionDialog;

class TagsPickerClickListener implements View.OnClickListener {

	final ItemDetailFragment fragment;

	TagsPickerClickListener(ItemDetailFragment fragment) {
		this.fragment = fragment;

	}

	@Override
	public void onClick(View v) {

		// The id is read at click time; the dialog shows through the fragment's own manager.
		OptionDialog.showOptions(fragment.itemId, 4, 
				fragment.getFragmentManager());

	}

}
