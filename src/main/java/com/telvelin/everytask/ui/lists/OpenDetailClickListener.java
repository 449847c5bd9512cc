package com.telvelin.everytask.ui.lists;

import android.view.View;

/**
 * Expands or collapses the fragment's "when" section.
 */
class OpenDetailClickListener implements View.OnClickListener {

	final ItemDetailFragment fragment;

	OpenDetailClickListener(ItemDetailFragment fragment) {
		this.fragment = fragment;

	}

	public void onClick(View v){
		fragment.toggleDetails(fragment.whenGroup);
	}
}
