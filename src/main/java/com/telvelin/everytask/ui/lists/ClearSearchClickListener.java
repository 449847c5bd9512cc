/*
 * Clears only the search text, leaving the group choices alone. It saves the filter, notifies the
 * item content URI, refreshes the activity's lists and menu adapter, and finally moves focus to
 * the hidden holder.
 */
package com.telvelin.everytask.ui.lists;

import android.view.View;

import com.telvelin.everytask.provider.GtdItemsContract;
import com.telvelin.everytask.ui.GTDItemListActivity;

class ClearSearchClickListener implements View.OnClickListener {
	final FilterMenuFragment fragment;

	ClearSearchClickListener(FilterMenuFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
				// Emptying a box that held text fires SearchTextWatcher, which saves on its own;
				// the explicit save below covers the case where the box was already empty.
				fragment.searchEdit.setText("");
				fragment.settings.setSearchText("");
				fragment.settings.saveFilter();		
				fragment.getActivity().getContentResolver().notifyChange(GtdItemsContract.gtdItemsUri, null);
				((GTDItemListActivity)fragment.getActivity()).refreshAllListFragments();
				fragment.adapter.notifyDataSetChanged();
				fragment.focusHolder.requestFocus();
	}
}
