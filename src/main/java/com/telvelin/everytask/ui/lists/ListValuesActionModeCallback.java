package com.telvelin.everytask.ui.lists;

import android.app.AlertDialog;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telvelin.everytask.R;

/**
 * Contextual action bar for list values; it owns the single "Delete Items" action and clears the
 * selection when the mode ends.
 */
final class ListValuesActionModeCallback implements ActionMode.Callback {

	final ListValuesFragment listFragment;
	private String selectedLabel;

	ListValuesActionModeCallback(ListValuesFragment listFragment) {
		this.listFragment = listFragment;
		selectedLabel = listFragment.getActivity().getString(
				R.string.items_selected);
	}

	// Called when the action mode is created; startActionMode() was called
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Hands the fragment's selection map to the adapter by reference, so both see the same
		// entries.
		listFragment.adapter.setSelectedPositions(listFragment.selectedItems);
		// Stores the mode here too, because this callback runs before startActionMode has returned
		// to the caller.
		listFragment.actionMode = mode;

		// Item id Menu.NONE equals 0, which is the value onActionItemClicked switches on.
		menu.add(0, Menu.NONE, 0, "Delete Items")
				.setIcon(R.drawable.ic_content_discard)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	// Called each time the action mode is shown. Always called after
	// onCreateActionMode,
	// but may be called multiple times if the mode is invalidated.
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return true;
	}

	// Called when the user selects a contextual menu item
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

		boolean result;
		switch (item.getItemId()) {
		// Asks for confirmation before deleting; the actual delete runs in ListValuesDeleteConfirmListener.
		case 0:
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					listFragment.getActivity());
			alertDialogBuilder.setTitle("Delete Items?");

			alertDialogBuilder.setPositiveButton("Yes", new ListValuesDeleteConfirmListener(this));

			alertDialogBuilder.setNegativeButton("No", new ListValuesDeleteCancelListener(this));
			alertDialogBuilder.show();

			result = true;
			break;

		default:
			result = false;
			break;
		}
		return result;
	}

	// Called when the user exits the action mode
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Clearing before nulling the mode lets a later long press start a new mode with an empty
		// selection.
		listFragment.clearSelection();
		listFragment.actionMode = null;
	}

}
