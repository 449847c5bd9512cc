/*
 * Drives the multi-select action bar that ItemListLongClickListener starts. Creating the mode adds
 * three actions with ids 0 for delete, 1 for add to project and 2 for move. It also hands the
 * selection map to the adapter and stores the mode on the fragment. Clicks on those ids show a
 * confirmation dialog or a single-select dialog. Destroying the mode clears the selection and the
 * fragment's reference.
 */
package com.telvelin.everytask.ui.lists;

import android.app.AlertDialog;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telvelin.everytask.R;
import com.telvelin.everytask.ui.dialogs.SingleSelectDialog;

final class ItemListActionModeCallback implements ActionMode.Callback {

	final GtdItemListFragment fragment;
	private String itemsSelectedLabel;

	ItemListActionModeCallback(GtdItemListFragment gtdItemListFragment) {
		this.fragment = gtdItemListFragment;
		// Read once here, so the fragment must be attached to an activity when the callback is
		// built.
		itemsSelectedLabel = fragment.getActivity().getString(R.string.items_selected);
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		fragment.adapter.setLongPressedPositions(fragment.selectedItems);
		fragment.actionMode = mode;
		final int groupId = 0;
		int ITEM_MOVE = 2;
		int orderInCategory = 0;
		final MenuItem move = menu.add(groupId, ITEM_MOVE, orderInCategory, "Move to List");
		move.setIcon(R.drawable.gtditem_action_move);
		move.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		int ITEM_ADD_TO_PROJECT = 1;
		MenuItem addToProject = menu.add(0, ITEM_ADD_TO_PROJECT, orderInCategory, "Add to Project");
		addToProject.setIcon(R.drawable.gtdlist_holo_project_dark);
		addToProject.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		MenuItem delete = menu.add(0, 0, 0, "Delete Items");
		delete.setIcon(R.drawable.ic_content_discard);
		delete.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// item 0 deletes the selected items
		final int ITEM_ADD_TO_PROJECT = 1;
		final int SELECT_PROJECT = 100;
		final int ITEM_MOVE = 2;
		boolean handled = false;
		// Ids must match those added in onCreateActionMode; an unknown id returns false, so other
		// handlers may take it.
		switch (item.getItemId()) {
		case 0:
			new AlertDialog.Builder(fragment.getActivity()).setTitle("Delete Items?")
					.setPositiveButton("Yes", new ItemListDeleteConfirmListener(this))
					.setNegativeButton("No", new ItemListDeleteCancelListener(this)).show();
			handled = true;
			break;
		case ITEM_ADD_TO_PROJECT:
			// Both dialogs get the current selection map, with 100 for the project picker and 1
			// for the list move, and the selection is cleared right after.
			SingleSelectDialog.showForItems(fragment.selectedItems, SELECT_PROJECT, fragment.getFragmentManager());
			fragment.clearSelection();
			handled = true;
			break;
		case ITEM_MOVE:
			handled = true;
			SingleSelectDialog.showForItems(fragment.selectedItems, 1, fragment.getFragmentManager());
			fragment.clearSelection();
			break;
		default:
		}
		return handled;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		fragment.clearSelection();
		fragment.actionMode = null;
	}
}
