/*
 * Stand-in for the drag-sort list library's cursor adapter base (shortened name
 * com.mobeta.android.dslv.c). A support CursorAdapter whose rows DragSortListView moves and
 * removes: a(from, to) is a drop, a(which) a removal. List positions stay cursor positions, so
 * both only refresh the list; subclasses write the new order or state where the cursor comes from.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;

public abstract class c extends CursorAdapter {

	public c(Context context, Cursor cursor, int flags) {
		super(context, cursor, flags);
	}

	/** The row at from was dropped at to. */
	public void a(int from, int to) {
		notifyDataSetChanged();
	}

	/** The row at which was removed. */
	public void a(int which) {
		notifyDataSetChanged();
	}
}
