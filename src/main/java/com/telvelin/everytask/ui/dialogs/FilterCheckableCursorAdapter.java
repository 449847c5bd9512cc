/*
 * Cursor adapter for the filter picker list that keeps each row's checked state in a map keyed by
 * position, not on the recycled views. The first time getView draws a position, it seeds that
 * position's state from the cursor's filter_item_id column. Afterwards only setItemChecked changes
 * the state. getCheckedItems hands the map to the code that applies the changes, and positions
 * never drawn or toggled have no entry there.
 */
package com.telvelin.everytask.ui.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.telvelin.everytask.R;

/* package */class FilterCheckableCursorAdapter extends CursorAdapter {

	private LayoutInflater inflater;
	private SparseBooleanArray checkedItems;
	final ListDialog picker;

	public FilterCheckableCursorAdapter(ListDialog picker, Context context, Cursor c, int flags) {
		super(context, c, flags);
		this.picker = picker;
		this.inflater = LayoutInflater.from(context);
		this.checkedItems = new SparseBooleanArray();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both guards stop a row from being built from a closed cursor or from the wrong row.
		if (!mDataValid) {
			throw new IllegalStateException("this should only be called when the cursor is valid");
		}
		if (!mCursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position " + position);
		}

		if (convertView == null) {
			convertView = newView(mContext, mCursor, parent);
		}

		// The row layout must contain a CheckedTextView with the id text1.
		CheckedTextView text = (CheckedTextView) convertView.findViewById(android.R.id.text1);
		text.setText(mCursor.getString(ItemColumns.VALUE));
		// A toggle made through setItemChecked is kept; otherwise the check comes from the
		// database.
		boolean isChecked = checkedItems.get(position, !TextUtils.isEmpty(mCursor.getString(ItemColumns.FILTER_ITEM_ID)));
		// Writing the resolved value back fixes it for this position, so later redraws keep it
		// even if the cursor's filter column changes.
		checkedItems.put(position, isChecked);
		text.setChecked(isChecked);

		return convertView;

	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// the checks are maintained in the adapter not on the views

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.list_dialog_row, parent, false);
	}

	public void setItemChecked(int position, boolean checked) {
		checkedItems.put(position, checked);

	}

	/**
	 * Returns the field itself, so callers see every later toggle.
	 */
	public SparseBooleanArray getCheckedItems() {
		return checkedItems;
	}
}
