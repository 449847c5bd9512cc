/*
 * Saves each edit of the search box into the fragment's TaskFilter, then notifies the item URI and
 * refreshes the lists and menu adapter. beforeTextChanged records whether the box held text, and
 * afterTextChanged uses that to decide whether to save.
 */
package com.telvelin.everytask.ui.lists;

import android.text.Editable;
import android.text.TextWatcher;

import com.telvelin.everytask.provider.GtdItemsContract;
import com.telvelin.everytask.ui.GTDItemListActivity;

class SearchTextWatcher implements TextWatcher {

	final FilterMenuFragment fragment;
	/**
	 * Written in beforeTextChanged and read in afterTextChanged of the same edit.
	 */
	boolean hasText;

	SearchTextWatcher(FilterMenuFragment fragment) {
		this.fragment = fragment;
		hasText = false;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Saves when the box holds text before or after the edit, so emptying an empty box saves
		// nothing.
		if (hasText || s.length() > 0) {
			fragment.settings.setSearchText(s.toString());
			fragment.settings.saveFilter();		
			fragment.getActivity().getContentResolver().notifyChange(GtdItemsContract.gtdItemsUri, null);
			((GTDItemListActivity)fragment.getActivity()).refreshAllListFragments();
			fragment.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Captures the state before the edit, so clearing a non-empty box still saves the empty
		// search.
		hasText = (s.length() > 0);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
