/*
 * Cursor-backed adapter for OptionDialog's checkable list. Each row shows cursor column 2 as its
 * text, and column 0 is the item id. Ticks are kept per list position in a SparseBooleanArray. A
 * row is seeded on its first draw from the dialog's stored selection, setChecked changes it, and
 * getCheckedItems hands the live array back to the dialog.
 */
package com.telvelin.everytask.ui.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.telvelin.everytask.R;

public class CheckableCursorAdapter extends CursorAdapter {
	private LayoutInflater inflater;
	/**
	 * Keyed by list position, not item id; positions that were never drawn or set are absent.
	 */
	private SparseBooleanArray checkedItems;
	final OptionDialog dialog;
	
	public CheckableCursorAdapter(OptionDialog dialog, Context context, Cursor c, int flags) {
		super(context, c, flags);
		this.dialog = dialog;
		inflater = LayoutInflater.from(context);
		checkedItems = new SparseBooleanArray();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// mDataValid and mCursor come from CursorAdapter, so rows can be drawn only while a usable
		// cursor is attached.
		if (!mDataValid) {
			throw new IllegalStateException("this should only be called when the cursor is valid");
		}
		if (!mCursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position " + position);
		}

		View v;
		// Reuses the recycled row when the list offers one, and inflates only when there is none.
		if (convertView == null) {
			v = newView(mContext, mCursor, parent);
		} else {
			v = convertView;
		}
		CheckedTextView text1 = (CheckedTextView) v.findViewById(android.R.id.text1);		
		text1.setText(mCursor.getString(2));
		
		String itemID = mCursor.getString(0);

		// A row keeps the user's tick when it is drawn again; a row drawn first takes the dialog's
		// stored selection.
		boolean checked = checkedItems.get(position, dialog.isItemSelected(itemID));
		checkedItems.put(position, checked);
		text1.setChecked(checked);

		return v;
	}

	/**
	 * Left empty because getView does all binding itself; newView is still used for inflation.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// not used - binding is done in getView()
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.list_dialog_row, parent, false);
	}	

	public void setChecked(int position, boolean isChecked) {
		checkedItems.put(position, isChecked);
	}

	public SparseBooleanArray getCheckedItems() {
		return checkedItems;
	}

}
