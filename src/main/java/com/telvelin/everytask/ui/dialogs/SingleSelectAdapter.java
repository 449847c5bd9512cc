/*
 * Cursor adapter for the rows of SingleSelectDialog's list. It overrides getView to do all binding
 * there, so bindView is empty and newView only inflates the row layout. Each row expects column 0
 * to hold a numeric id string and column 1 the text to show, matching ItemProjection and
 * TitleProjection. A row is checked when its id string equals the dialog's selectedKey, and in the
 * priority list (listkey 3) a coloured bar marks the priority. The dialog swaps cursors in from
 * its loader and calls notifyDataSetChanged after a tap; getView reads selectedKey afresh each
 * time a row is drawn.
 */
package com.telvelin.everytask.ui.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.telvelin.everytask.R;

class SingleSelectAdapter extends CursorAdapter {

	private LayoutInflater inflater;
	/**
	 * Owning dialog, read on every getView for its arguments and its current selectedKey.
	 */
	final SingleSelectDialog dialog;

	public SingleSelectAdapter(SingleSelectDialog singleSelectDialog,
			Context context, Cursor c, int flags) {
		super(context, c, flags);
		dialog = singleSelectDialog;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// code from CursorAdapter
		if (!mDataValid) {
            // Same guards as CursorAdapter.getView: a cursor that is not valid, or a position it
            // cannot move to, raises IllegalStateException.
            throw new IllegalStateException(
                    "this should only be called when the cursor is valid");
        }
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position "
                    + position);
        }
        View v;
        // A recycled row keeps the previous row's state, so every field set below has to be set
        // again each time.
        if (convertView == null) {
            v = newView(mContext, mCursor, parent);
        } else {
            v = convertView;
        }
        
            String listKey = mCursor.getString(0);
            // Integer.valueOf throws NumberFormatException if column 0 is not a whole number; both
            // projections put _id there.
            int keyNumber = Integer.valueOf(listKey);
            
            // Only the priority list touches the bar; in other lists it keeps whatever visibility
            // the row layout gives it.
            if (dialog.getArguments().getInt("listkey")==3) {
            	TextView tv = (TextView) v.findViewById(R.id.priority_bar);
            	tv.setVisibility(View.VISIBLE);
            	
            	// Example: a row whose _id is "16" gets the medium colour; any id other than 15,
            	// 16 or 17 hides the bar but keeps its space, since INVISIBLE still takes up
            	// layout.
            	switch (keyNumber) {
				case 15:
					tv.setBackgroundResource(R.color.priority_high);					
					break;
				case 16:
					tv.setBackgroundResource(R.color.priority_medium);					
					break;
				case 17:
					tv.setBackgroundResource(R.color.priority_low);					
					break;
				default:
					tv.setVisibility(View.INVISIBLE);
					break;
				}     
            	
           
            }
            CheckedTextView ctv = (CheckedTextView) v
					.findViewById(android.R.id.text1);
			ctv.setText(mCursor.getString(1));
			// Compared as strings, so the key "5" matches a selectedKey of "5" but not "05".
			ctv.setChecked(listKey.equals(dialog.selectedKey) ? true : false);

            return v;
	}

	/**
	 * Left empty because the overridden getView binds each row itself and does not call this.
	 */
	@Override
	public void bindView(View v, Context context, Cursor c) {
		
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		return inflater.inflate(
				R.layout.list_single_select_dialog_row, parent,
				false);

	}
}
