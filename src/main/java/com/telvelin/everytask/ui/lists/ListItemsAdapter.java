/*
 * Cursor-backed list adapter that shows each row's third column as text and highlights rows whose
 * positions are marked as selected. getView binds every row itself, so bindView is left empty. The
 * selection map is shared with ListValuesFragment: the action-mode callback hands the fragment's
 * selectedItems to setSelectedPositions, and notifyDataSetChanged makes the highlight redraw.
 */
package com.telvelin.everytask.ui.lists;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvelin.everytask.R;

class ListItemsAdapter extends CursorAdapter {

	final ListValuesFragment listFragment;

	private LayoutInflater inflater;
	private SparseIntArray selectedPositions = null;

	public ListItemsAdapter(ListValuesFragment listFragment, Context context,
			Cursor cursor, int flags) {
		super(context, cursor, flags);
		this.listFragment = listFragment;

		inflater = LayoutInflater.from(context);
		// Starts with an empty map so getView can run before any selection is set.
		selectedPositions = new SparseIntArray();
	}

	/**
	 * Left empty because the overridden getView never calls it.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.list_items_view_row, parent, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!mDataValid) {
			throw new IllegalStateException(
					"this should only be called when the cursor is valid");
		}
		if (!mCursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position "
					+ position);
		}

		View v;
		if (convertView == null) {
			v = newView(mContext, mCursor, parent);
		} else {
			v = convertView;
		}

		TextView textView = ((TextView) v.findViewById(android.R.id.text1));
		// Index 2 is the third column of whatever projection the cursor was queried with.
		textView.setText(mCursor.getString(2));
		LinearLayout linearLayout = ((LinearLayout) v
				.findViewById(R.id.listlayout));

		// SparseIntArray.get returns 0 for a missing key, so positions not in the map get the
		// normal selector; a stored value of 0 would also look unselected.
		if (selectedPositions.get(position) > 0) {
			linearLayout
					.setBackgroundResource(R.drawable.list_longpressed_holo_gt);
		} else {
			linearLayout
					.setBackgroundResource(R.drawable.list_selector_holo_light_gt);
		}
		return v;
	}

	public void setSelectedPositions(SparseIntArray selectedPositions) {
		this.selectedPositions = selectedPositions;
	}
}
