/*
 * Handles a tap on a task row's completion checkbox. It copies the checked state and the row's
 * item id into the adapter and updates the strikethrough at once. When the list is a
 * DragSortListView, it then hands that list the row position.
 */
package com.telvelin.everytask.adapter;

import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;

import com.mobeta.android.dslv.DragSortListView;

class CompletionClickListener implements OnClickListener {
	
	private final int position;
	final TaskListAdapter adapter;
	private final ViewHolder holder;
	
	CompletionClickListener(TaskListAdapter adapter, ViewHolder holder, int position) {
		this.adapter = adapter;
		this.holder = holder;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		// Set before the remove starts, so markCompleted reads this click's values.
		adapter.completed = holder.checkBox.isChecked() ? 1 : 0;
		// getView tags the checkbox with the row's id; with no tag, itemId keeps the id from an
		// earlier click.
		if (holder.checkBox.getTag() != null) {
			adapter.itemId = (Integer) holder.checkBox.getTag();
		}
		if (holder.checkBox.isChecked()) {
			holder.nameView.setPaintFlags(holder.nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		else {
			// clear the strikethrough flag
			holder.nameView.setPaintFlags(holder.nameView.getPaintFlags() 
					& ~Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		if (adapter.listView instanceof DragSortListView) {
			((DragSortListView) adapter.listView).a(position);
		}
	}
}
