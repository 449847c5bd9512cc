/*
 * Drives a collection widget whose ListView is filled by ListWidgetService and whose header
 * buttons open settings, add-task and the full list. onUpdate builds the views for each widget and
 * arms a repeating five-minute alarm that broadcasts the custom UPDATE action. onReceive handles
 * that broadcast in one of two ways: it can ask the list adapters to requery, or, when
 * "updateviews" is set, rebuild the views first. onDisabled cancels the alarm once the last widget
 * is removed. It does this by recreating the same PendingIntent: the same action with request code
 * 195.
 */
package com.telvelin.everytask.appwidget;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import com.telvelin.everytask.R;
import com.telvelin.everytask.ui.GTDItemDetailActivity;
import com.telvelin.everytask.ui.GTDItemListActivity;
import com.telvelin.everytask.ui.ItemDialogActivity;
import com.telvelin.everytask.util.ListWidgetPrefs;
import com.telvelin.everytask.util.StorageUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ListWidgetProvider extends AppWidgetProvider {

	/**
	 * Cancels the repeating "check for updates" Alarm
	 */
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		// The action and request code 195 must match onUpdate, or cancel would not find the
		// alarm's PendingIntent.
		Intent updateIntent = new Intent(ACTION_APPWIDGET_UPDATE);
		PendingIntent pi = PendingIntent.getBroadcast(context, 195, updateIntent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pi);
	}

	/**
	 * Catches the custom UPDATE broadcast and refreshes the list data,
	 * rebuilding the views when "updateviews" is set
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// super runs first so the standard widget broadcasts still reach onUpdate and onDisabled.
		super.onReceive(context, intent);
		if (ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
			AppWidgetManager mgr = AppWidgetManager.getInstance(context);
			int[] appWidgetIds = mgr.getAppWidgetIds(new ComponentName(context,
					ListWidgetProvider.class));
			// Alarm broadcasts leave "updateviews" at 0 and only trigger onDataSetChanged in each
			// WidgetListFactory. WidgetConfigurationActivity sends 1 so that titles and button
			// intents are rebuilt too.
			if (intent.getIntExtra("updateviews", 0) == 0) {
				mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list_view);
			} else {
				onUpdate(context, mgr, appWidgetIds);
				mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list_view);
			}
		}
	}

	/**
	 * Calls {@link #buildListViews(Context, int)} for each widgetId and updates
	 * the AppWidget
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			RemoteViews rv = buildListViews(context, appWidgetIds[i]);
			appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
		}

		// The base implementation is called after the views are pushed.
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// Schedule an update every 5 minutes
		Intent updateIntent = new Intent(ACTION_APPWIDGET_UPDATE);
		// An equal PendingIntent is reused on each call, so setRepeating replaces the earlier
		// alarm rather than adding another one.
		PendingIntent pi = PendingIntent.getBroadcast(context, 195, updateIntent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake the device. The first broadcast comes UPDATE_TIME_MILLIS
		// from now and then repeats at that interval.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + UPDATE_TIME_MILLIS, UPDATE_TIME_MILLIS, pi);
	}

	/**
	 * Sets up the appwidget ListView, Buttons (Config, Add Task) and intents
	 * for Clicks on an Item
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
	public static RemoteViews buildListViews(Context context, int widgetId) {
		// Specify the service to provide data for the collection widget. Note
		// that we need to
		// embed the appWidgetId via the data otherwise it will be ignored.
		Intent intent = new Intent(context, ListWidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// Intent matching ignores extras, so the widget id is copied into the data URI. This keeps
		// each widget's service intent distinct and gives each widget its own factory.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

		final RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.appwidget_v11);
		if (StorageUtils.isIceCreamSandwich()) {
			// The two-argument setRemoteAdapter needs API 14. The three-argument form takes the
			// widget id instead.
			rv.setRemoteAdapter(R.id.list_view, intent);
		} else {
			rv.setRemoteAdapter(widgetId, R.id.list_view, intent);
		}

		// The empty view is displayed when the collection has no items.
		rv.setEmptyView(R.id.list_view, R.id.empty_view);

		// Here we setup the intent which points to the ItemDialogActivity. It
		// is
		// needed to trigger the task template. By setting the
		// tempalte on the collection, we can rely on Fill in Intent in
		// WidgetListFactory
		Intent detailIntent = new Intent(context, ItemDialogActivity.class);
		// This template is completed per row by the fill-in intent from
		// WidgetListFactory.getViewAt, which adds "midkey".
		detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		TaskStackBuilder stackBuilder = TaskStackBuilder.from(context)
				// Adds the intents that define the back stack
				.addNextIntent(detailIntent);
		PendingIntent detailPendingIntent = stackBuilder.getPendingIntent(1,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// A collection's rows cannot hold their own PendingIntents. Each row's click merges its
		// fill-in extras into this template.
		rv.setPendingIntentTemplate(R.id.list_view, detailPendingIntent);

		// Create Configuration button PendingIntent
		PendingIntent configIntent = PendingIntent.getActivity(
				context,
				widgetId,
				new Intent(context, WidgetConfigurationActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
						.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId),
				PendingIntent.FLAG_UPDATE_CURRENT);
		// The widget id doubles as the request code, so each widget's settings intent stays
		// separate.
		rv.setOnClickPendingIntent(R.id.ImageButtonWidgetSettings,
				configIntent);

		// Create Intent for showing GTDItemDetailActivity
		Intent addIntent = new Intent(context, GTDItemDetailActivity.class);
		// Templated for Add action
		TaskStackBuilder addStackBuilder = TaskStackBuilder.from(context)
				// Adds the intents that define the back stack
				.addNextIntent(new Intent(context, GTDItemDetailActivity.class))
				.addNextIntent(addIntent);
		PendingIntent templateAddPendingIntent = addStackBuilder
				.getPendingIntent(0, 0);
		rv.setOnClickPendingIntent(R.id.ImageButtonWidgetAdd,
				templateAddPendingIntent);

		rv.setTextViewText(R.id.widgetTitle,
				ListWidgetPrefs.getListName(context, widgetId));

		// The list id is stored as an int but put into the intent as a long, which is the type
		// GTDItemListActivity receives here.
		final int listId = ListWidgetPrefs.getListId(context, widgetId);

		// The request code is the current time minus the widget id, so widgets rebuilt in the same
		// pass get different codes.
		PendingIntent listviewIntent = PendingIntent.getActivity(
				context,
				(int) System.currentTimeMillis() - widgetId,
				new Intent(context, GTDItemListActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK)
						.putExtra("listkey", (long) listId),
				PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.WidgetListTitle, listviewIntent);

		return rv;
	}

	public static final String ACTION_APPWIDGET_UPDATE = "com.telvelin.everytask.appwidget.UPDATE";

	/**
	 * 300000 ms is 5 minutes.
	 */
	private static final long UPDATE_TIME_MILLIS = 300000L;

}
