/*
 * Apply handler for the item picker that compares each row's stored filter state with the
 * adapter's checked map and writes the difference as one content provider batch. A row that is
 * switched off gets its filter item deleted by list item id, a row that is switched on gets a
 * filter item inserted, and an unchanged row adds nothing. After the batch it notifies observers
 * of the task list URI, calls the dialog's refresh listener and dismisses the dialog.
 */
package com.telvelin.everytask.ui.dialogs;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;

import com.telvelin.everytask.EveryTask;
import com.telvelin.everytask.provider.FilterItemsContract;
import com.telvelin.everytask.provider.GtdItemsContract;
import com.telvelin.everytask.util.ListFactory;

import java.util.ArrayList;

class ItemPickerApplyListener implements View.OnClickListener {

	final ListDialog dialog;

	ItemPickerApplyListener(ListDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		//get the changes in selections
		SparseBooleanArray checked = dialog.adapter.getCheckedItems();
		ArrayList<ContentProviderOperation> operations = ListFactory.newArrayList();
		for (int i = 0; i < dialog.adapter.getCount(); i++) {

			// CursorAdapter.getItem moves the shared cursor to position i and returns it, so the
			// reads below belong to that row.
			Cursor cursor = (Cursor) dialog.adapter.getItem(i);
			boolean wasChecked = !TextUtils.isEmpty(cursor.getString(ItemColumns.FILTER_ITEM_ID));
			// Positions never recorded in the adapter keep their stored state.
			boolean isChecked = checked.get(i, wasChecked);
			String listItemId = cursor.getString(ItemColumns.ID);
			//if was checked, but no longer now, then delete the FilterItem row; if newly checked, insert one
			if (wasChecked && !isChecked) {
				// Example: a row stored as filtered that the user unchecked gives wasChecked true
				// and isChecked false, so its filter item is deleted.
				operations.add(ContentProviderOperation.newDelete(FilterItemsContract.buildItemUri(listItemId)).build());

			} else if (!wasChecked && isChecked) {
				ContentValues values = new ContentValues();
				values.put("list_item_id", listItemId);
				operations.add(ContentProviderOperation.newInsert(FilterItemsContract.filterItemsUri).withValues(values).build());
			}
			
		}
		try {
		// One batch for all changes; with no changes the operation list is empty.
		dialog.getActivity().getContentResolver().applyBatch(EveryTask.providerAuthority, operations);
		} catch (RemoteException e) {
			// Failures are wrapped in unchecked exceptions, so the notify, refresh and dismiss
			// steps below do not run.
			throw new RuntimeException("Problem applying batch operation", e);
		} catch (OperationApplicationException e) {
			throw new RuntimeException("Problem applying batch operation", e);
		
		}
		// Observers of the task list are told the filters changed, so lists built on that URI can
		// reload.
		dialog.getActivity().getContentResolver().notifyChange(GtdItemsContract.gtdItemsUri, null);
		dialog.listener.onRefresh();
		dialog.dismiss();
	}

}
