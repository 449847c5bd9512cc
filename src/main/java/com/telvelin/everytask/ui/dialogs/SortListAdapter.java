/*
 * Cursor-backed rows for SortListDialog: newView inflates a single-select row layout, and bindView
 * fills its CheckedTextView from the current cursor row, reading column 1 as the label and column
 * 0 as the id. The check mark comes from the dialog's selectedId field, so a change to selectedId
 * shows up once rows are bound again.
 */
package com.telvelin.everytask.ui.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.telvelin.everytask.R;

/**
 * Rows of the sort dialog: each sort field's value, checked at the dialog's selected id.
 */
class SortListAdapter extends CursorAdapter {

	private LayoutInflater inflater;
	final SortListDialog dialog;

	public SortListAdapter(SortListDialog sortListDialog, Context context, Cursor c, int flags) {
		super(context, c, flags);
		dialog = sortListDialog;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		CheckedTextView ctv = (CheckedTextView) v.findViewById(android.R.id.text1);
		ctv.setText(cursor.getString(1));
		// Checked only on an exact match, e.g. with selectedId 3 just the row whose column 0 is 3
		// is checked and all others are cleared.
		ctv.setChecked(cursor.getInt(0) == dialog.selectedId);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false because the list view adds the row to its parent itself.
		return inflater.inflate(R.layout.list_single_select_dialog_row, parent, false);
	}
}
