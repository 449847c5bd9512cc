package com.telvelin.everytask.ui.lists;

import android.view.View;

/**
 * Opens the detail screen for the fragment's current detailId, read at click time.
 */
class OpenDetailClickListener implements View.OnClickListener {

	final ItemDetailFragment fragment;

	OpenDetailClickListener(ItemDetailFragment fragment) {
		this.fragment = fragment;

	}

	public void onClick(View v){
		fragment.openItemDetail(fragment.detailId);
	}
}
