/*
 * Clicking the attached view opens the repeat dialog for the detail fragment's current item.
 */
package com.telvelin.everytask.ui.lists;

import android.view.View;

import com.telvelin.everytask.ui.dialogs.RepeatDialog;

class RepeatPickerClickListener implements View.OnClickListener {

	final ItemDetailFragment fragment;

	RepeatPickerClickListener(ItemDetailFragment fragment) {
		this.fragment = fragment;

	}

	@Override
	public void onClick(View v) {

		// Reads the id at click time and casts it to int for the dialog.
		RepeatDialog.showRepeatDialog(fragment.getFragmentManager(), (int)fragment.itemId);

	}

}
