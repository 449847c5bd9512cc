package com.telvelin.everytask.ui;

import android.view.View;

import com.telvelin.everytask.model.TaskItem;
import com.telvelin.everytask.util.TaskHelper;

/**
 * Marks a task as done by marking it completed, then reschedules the task and refreshes widgets.
 */
class ItemDoneClickListener implements View.OnClickListener {

	final ItemDialogActivity activity;
	private final TaskItem item;
	private final int itemId;

	ItemDoneClickListener(ItemDialogActivity activity, TaskItem item, int itemId) {
		this.activity = activity;
		this.item = item;
		this.itemId = itemId;
	}

	@Override
	public void onClick(View v) {
		// The completed flag is written first so the update, the reschedule and the widget refresh
		// all see the new state.
		this.item.setCompleted(true);
		TaskHelper.updateTask(this.item, this.activity);
		TaskHelper.rescheduleTask(this.itemId, this.activity);
		TaskHelper.sendWidgetUpdate(this.activity);
		this.activity.finish();
	}
}
