/*
 * Supplies a collection widget's rows from a task cursor. The widget id comes from the service
 * intent and selects the list, tags and contexts saved for that widget. The cursor is opened in
 * onCreate and replaced in onDataSetChanged, which runs after notifyAppWidgetViewDataChanged.
 * getViewAt reads the item key and title at a position. It puts the key in a fill-in intent that
 * completes the click template set by ListWidgetProvider.
 */
package com.telvelin.everytask.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.telvelin.everytask.R;
import com.telvelin.everytask.util.ListWidgetPrefs;
import com.telvelin.everytask.util.TaskHelper;

/**
 * Wraps a task Cursor into an Adapter for an AppWidget ListView and displays
 * each Task's title
 * 
 */
class WidgetListFactory implements RemoteViewsService.RemoteViewsFactory {

	final ListWidgetService service;
	private Context context;
	private int widgetId;

	private Cursor cursor;

	public WidgetListFactory(ListWidgetService service, Context context,
			Intent intent) {
		this.service = service;
		this.context = context;
		// buildListViews put this id into the service intent.
		this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	@Override
	public void onCreate() {
		loadCursor();
	}

	private void loadCursor() {
		int listId = ListWidgetPrefs.getListId(context, widgetId);
		String tagsSelected = ListWidgetPrefs.getTagIds(context, widgetId);
		String contextsSelected = ListWidgetPrefs
				.getContextIds(context, widgetId);

		// The cursor stays open between calls, because getCount and getViewAt read from it
		// directly.
		cursor = TaskHelper.queryTasks(context, listId, tagsSelected,
				contextsSelected);
	}

	@Override
	public void onDestroy() {
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public int getCount() {
		// A null query result counts as an empty list, which shows the empty view.
		return (cursor != null) ? cursor.getCount() : 0;
	}

	@Override
	public RemoteViews getViewAt(int position) {
		// We construct a remote views item based on our widget item xml file,
		// and
		// set the text based on the position.
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.appwidget_row);

		// With a closed cursor the row is returned blank and has no click action.
		if (!cursor.isClosed())
		{
			cursor.moveToPosition(position);
			// Column 0 holds the item key and column 1 the title.
			int midKey = cursor.getInt(0);

			String textViewText = "";
			if (!cursor.isNull(1)) {
				textViewText = cursor.getString(1);
			}
			rv.setTextViewText(R.id.itemTitle, textViewText);

			// Set the on-click intent so that we can know which Item was
			// clicked.
			Bundle extras = new Bundle();
			extras.putInt("midkey", midKey);
			Intent fillInIntent = new Intent();
			fillInIntent.putExtras(extras);
			// On click the "midkey" extra is merged into the ItemDialogActivity template, so the
			// dialog opens for this row's item.
			rv.setOnClickFillInIntent(R.id.appwidget_row, fillInIntent);
		}

		return rv;
	}

	@Override
	public RemoteViews getLoadingView() {
		// No custom loading view, the default one is used
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so the stable ids refer to positions rather than to
		// particular tasks.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void onDataSetChanged() {
		// The old cursor is closed before loadCursor replaces it.
		if (cursor != null) {
			cursor.close();
		}
		// Refresh the cursor
		loadCursor();
	}

}
