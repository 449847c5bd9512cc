/*
 * Handles a tap on a filter row by toggling that item's mark in the fragment's selectedByGroup and
 * writing the group's new choice into the TaskFilter. Groups 0, 1 and 4 hold one choice each,
 * tracked through lastSelected, while groups 2 and 3 allow several and are saved as comma-joined
 * id lists. After saving, it notifies the item URI and refreshes the lists and the menu adapter.
 */
package com.telvelin.everytask.ui.lists;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ExpandableListView;

import com.telvelin.everytask.model.ItemRef;
import com.telvelin.everytask.provider.GtdItemsContract;
import com.telvelin.everytask.ui.GTDItemListActivity;

class FilterChildClickListener implements ExpandableListView.OnChildClickListener {
	final FilterMenuFragment fragment;

	FilterChildClickListener(FilterMenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		ItemRef child = (ItemRef) fragment.adapter.getChild(groupPosition, childPosition);
		// A group with no entry reads as 0 here, so the clearing step is skipped when nothing was
		// chosen before.
		if((fragment.lastSelected.get(groupPosition)) > 0) {
			int lastId = (fragment.lastSelected.get(groupPosition));
				if(child.getId() != lastId) {
					// Only these single-choice groups drop the earlier mark; in groups 2 and 3 the
					// old mark stays beside the new one.
					if(groupPosition == 4 || groupPosition == 0 || groupPosition == 1) {
						((SparseIntArray)fragment.selectedByGroup.get(groupPosition)).put(lastId, 0);
					}
				}
		}
		// lastSelected is also filled with the marks loaded from the saved filter, so after a
		// restart the first tap unmarks the loaded choice.
		fragment.lastSelected.put(groupPosition, child.getId());
		// Toggle: an id missing from the array also reads 0, so it becomes marked.
		if(((SparseIntArray)fragment.selectedByGroup.get(groupPosition)).get(child.getId()) == 0) {
			((SparseIntArray)fragment.selectedByGroup.get(groupPosition)).put(child.getId(), 1);
		}
		else {
			((SparseIntArray)fragment.selectedByGroup.get(groupPosition)).put(child.getId(), 0);
		}
		// Example: in group 0, tapping due item 3 while it is marked sets its mark to 0, so
		// groupVal is 0 and setDueFilter(0) clears the due filter; tapping it again gives 3.
		int groupVal = (((SparseIntArray)fragment.selectedByGroup.get(groupPosition)).get(child.getId()) > 0) ? child.getId() : 0;
		
		switch (groupPosition) {
		case 0:
			fragment.settings.setDueFilter(groupVal);
			break;
		case 1:
			fragment.settings.setPriorityFilter(groupVal);
			break;
		case 2:
			fragment.settings.setContexts(FilterMenuFragment.selectedKeysOf(fragment, (SparseIntArray)fragment.selectedByGroup.get(2)));;
			break;
		case 3:
			fragment.settings.setTags(FilterMenuFragment.selectedKeysOf(fragment, (SparseIntArray)fragment.selectedByGroup.get(3)));;
			break;
		case 4:
			fragment.settings.setAreaFilter(groupVal);
			break;
		default:
			break;
		}
		
		fragment.settings.saveFilter();		
		fragment.getActivity().getContentResolver().notifyChange(GtdItemsContract.gtdItemsUri, null);
		((GTDItemListActivity)fragment.getActivity()).refreshAllListFragments();
		fragment.adapter.notifyDataSetChanged();
		// Returning false reports the click as not consumed, leaving the list's default handling
		// in place.
		return false;
	}
}
