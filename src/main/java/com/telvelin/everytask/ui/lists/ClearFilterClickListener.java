/*
 * Clears every filter choice in the shared FilterMenuFragment when the clear row is tapped. It
 * zeroes each group's marks in selectedByGroup, resets and saves the TaskFilter and empties the
 * search box. It then notifies the item content URI and asks the activity to refresh its lists, so
 * they reload under the cleared filter.
 */
package com.telvelin.everytask.ui.lists;

import android.util.SparseIntArray;
import android.view.View;

import com.telvelin.everytask.provider.GtdItemsContract;
import com.telvelin.everytask.ui.GTDItemListActivity;

class ClearFilterClickListener implements View.OnClickListener {
	final FilterMenuFragment fragment;

	ClearFilterClickListener(FilterMenuFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		
		for (Object o : fragment.selectedByGroup.keySet()) {
			int i = (Integer) o;
			SparseIntArray group = (SparseIntArray) fragment.selectedByGroup.get(i);
			// Values are set to 0 rather than removed, so every row stays listed and is simply
			// shown unmarked.
			for(int j = 0; j < group.size(); j++) {
				group.put(group.keyAt(j), 0);
			}
		}
		
		fragment.settings.reset();
		// Runs after reset, so if the box held text, SearchTextWatcher saves an empty search into
		// settings that are already reset.
		fragment.searchEdit.setText("");
		fragment.focusHolder.requestFocus();
		fragment.settings.saveFilter();		
		fragment.getActivity().getContentResolver().notifyChange(GtdItemsContract.gtdItemsUri, null);
		((GTDItemListActivity)fragment.getActivity()).refreshAllListFragments();
		fragment.adapter.notifyDataSetChanged();
		
	}
}
