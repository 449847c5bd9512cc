/*
 * Passes the click on to the detail fragment's toggleDetails along with its whenGroup, so the
 * toggling itself happens in the fragment.
 */
package com.telvelin.everytask.ui.lists;

import android.view.View;

/**
 * Expands or collapses the fragment's "when" section.
 */
class ToggleDetailsClickListener implements View.OnClickListener {

	final ItemDetailFragment fragment;

	ToggleDetailsClickListener(ItemDetailFragment fragment) {
		this.fragment = fragment;

	}

	public void onClick(View v){
		fragment.toggleDetails(fragment.whenGroup);
	}
}
