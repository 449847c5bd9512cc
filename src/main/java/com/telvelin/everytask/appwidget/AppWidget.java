/*
 * Shows a paged list of tasks in a home-screen widget. All rendering is done by an IntentService,
 * so the task query runs off the receiver. onUpdate asks UpdateService to redraw the given
 * widgets, which start on page 1. UpdateService reads each widget's list, tag and context
 * preferences and shows up to four rows of one page. It also wires the widget's buttons to
 * broadcasts sent back to this provider. onReceive turns those broadcasts into a page refresh
 * through the service, an edit dialog for one item, or the full list screen.
 */
package com.telvelin.everytask.appwidget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import com.telvelin.everytask.R;
import com.telvelin.everytask.ui.GTDItemDetailActivity;
import com.telvelin.everytask.ui.GTDItemListActivity;
import com.telvelin.everytask.ui.ItemDialogActivity;
import com.telvelin.everytask.util.ListWidgetPrefs;
import com.telvelin.everytask.util.TaskHelper;

public class AppWidget extends AppWidgetProvider
{
	@Override
	public void onReceive(Context context, Intent intent)
	{		
		// REFRESH broadcasts come from the page up/down buttons and from
		// WidgetConfigurationActivity, which put a single int in "widgetIds", and from
		// TaskHelper.sendWidgetUpdate, which puts none. The service, by contrast, reads that key
		// as an int array.
		if (REFRESH_ACTION.equals(intent.getAction())) 
	    {
	    	//Set by buildWidgetViews through PendingBroadcastIntents
	    	int currentPage = intent.getIntExtra("currentPage", 1);
	    	// A missing "widgetIds" extra yields INVALID_APPWIDGET_ID, which selects the
	    	// refresh-all branch below.
	    	int widgetId = intent.getIntExtra("widgetIds", AppWidgetManager.INVALID_APPWIDGET_ID);
	    	
	    	int[] widgetIds;
	    	if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
	    	{
	    		//No single widget given, refresh all of them
	    		AppWidgetManager manager = AppWidgetManager.getInstance(context);
	    		// Every instance of this provider is redrawn at the same currentPage.
	    		widgetIds = manager.getAppWidgetIds(new ComponentName(context, AppWidget.class));
	    	}
	    	else
	    	{
	    		// The single id is wrapped in an array because createRefreshIntent and the service
	    		// expect int[].
	    		widgetIds = new int[1];
	    		widgetIds[0] = widgetId;
	    	}

			// UpdateService reads currentPage and widgetIds back out of these extras.
			context.startService(createRefreshIntent(context, currentPage, widgetIds));
        }
		else if (EDIT_DIALOG.equals(intent.getAction())) {
        	//Start ItemDialogActivity in a new task, since AppWidgets are launched from outside of Activity context.
        	Intent editIntent = new Intent(context, ItemDialogActivity.class);
	    	// The edit broadcast built in buildWidgetViews sets only "midkey", so currentPage
	    	// falls back to 1 for those clicks.
	    	int itemId = intent.getIntExtra("midkey", 0);
	    	int currentPage = intent.getIntExtra("currentPage", 1);

        	editIntent.putExtra("midkey", itemId);
        	editIntent.putExtra("currentPage", currentPage);
        	// CLEAR_TASK makes the dialog start in a fresh task rather than on top of an existing
        	// one.
        	editIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);

        	context.startActivity(editIntent);	    	
        }
		else if (SHOW_LIST.equals(intent.getAction())) {
        	//Start new Activity from widget
        	Intent showListIntent = new Intent(context, GTDItemListActivity.class);
	    	// buildWidgetViews stores listkey as an int, so it is read as an int here and widened
	    	// to long for GTDItemListActivity.
	    	long listId = intent.getIntExtra("listkey", 0);

        	showListIntent.putExtra("listkey", listId);
        	showListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        	context.startActivity(showListIntent);	    	
        }
		else {
			// All other actions, including the system's widget update broadcast, go to the base
			// provider, which calls onUpdate.
			super.onReceive(context, intent);		
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
			// No currentPage extra is added, so the service draws page 1.
			context.startService(createUpdateIntent(context, appWidgetIds));
	}
	
	/**
	 * Runs on the IntentService worker thread and handles one intent at a time, so page refreshes
	 * for different widgets never render at the same moment.
	 */
	public static class UpdateService extends IntentService {

		public UpdateService() {
			super("appwidget.AppWidget$UpdateService");
		}

		@Override
		public void onCreate() {
			super.onCreate();
		}

		@Override
		public void onHandleIntent(Intent intent) {
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			int currentPage = intent.getIntExtra("currentPage", 1);
			// When the extra is missing this is null and no widget is updated.
			int[] appWidgetIds = intent.getIntArrayExtra("widgetIds");

			Intent refreshClicked = new Intent(this, AppWidget.class);

			if (appWidgetIds != null) {
				for (int i = 0; i < appWidgetIds.length; i++) {
					// The page size is passed as the string "4" and parsed inside
					// buildWidgetViews.
					RemoteViews rv = buildWidgetViews(this, "4", R.layout.appwidget_big, R.layout.appwidget_big_item, refreshClicked, currentPage, appWidgetIds[i]);
					manager.updateAppWidget(appWidgetIds[i], rv);
				}
			}

		}

		/**
		 * Builds one widget's full view tree for one page. Example: 10 tasks at 4 per page give
		 * pagecount = ceil(10/4) = 3. Page 3 moves the cursor to 4*2-1 = 7, so the loop shows rows
		 * 8 and 9 and stops at the cursor's end.
		 */
		protected RemoteViews buildWidgetViews(Context context, String pagesize, int idLayout, int idItemLayout, Intent refreshClicked, int currentPage, int widgetId) {
			// Build an update that holds the updated widget contents
			// The parent is the based widget remote views.
			RemoteViews updateViews = new RemoteViews(context.getPackageName(), idLayout);

			// addView appends, so rows from the layout must be cleared before the page's rows are
			// added.
			updateViews.removeAllViews(R.id.LinearLayoutWidget);

			int listId = ListWidgetPrefs.getListId(context, widgetId);
			String tagsSelected = ListWidgetPrefs.getTagIds(context, widgetId);
			String contextsSelected = ListWidgetPrefs.getContextIds(context, widgetId);

			// Tasks are filtered by the list, tags and contexts saved for this widget id.
			Cursor cursor = TaskHelper.queryTasks(context, listId, tagsSelected, contextsSelected);
			int numRows = Integer.valueOf(pagesize);

			// Example: 9 rows at 4 per page give 2.25, which rounds up to 3 pages. An empty result
			// gives 0 pages.
			int pagecount = (cursor == null) ? 0 : (int) Math.ceil((double)cursor.getCount()/numRows);
			// An empty result still adds one blank row, so the container keeps its row layout.
			if (cursor == null || cursor.getCount() == 0)
			{
				//Set up an empty placeholder row
				RemoteViews itemViews = new RemoteViews(context.getPackageName(), idItemLayout);
				itemViews.setTextViewText(R.id.itemTitle, "");
				updateViews.addView(R.id.LinearLayoutWidget, itemViews);
			}
			else {
				//Cap currentPage
				if (currentPage > pagecount)
				{
					// Tasks may have been removed since the page button was built. A request for
					// page 3 when only 2 pages remain shows page 2 instead.
					currentPage = pagecount;
				}
				// This moves to the row just before the page's first row, so the first moveToNext
				// lands on it. Page 1 moves to -1, which is before the first row.
				cursor.moveToPosition(numRows*(currentPage-1)-1);

				// numRows counts down from the page size, which caps the page at 4 rows. The loop
				// also stops early when the cursor runs out.
				while (cursor.moveToNext() && numRows != 0) {
					--numRows; //decrease counter
					RemoteViews itemViews = new RemoteViews(context.getPackageName(), idItemLayout);

					//Set up the pending intent that opens the edit dialog through AppWidget
					Intent editDialogIntent = new Intent(context, AppWidget.class);

					// Column 0 is used as the item key and column 1 as the title.
					int midKey = cursor.getInt(0);
					editDialogIntent.putExtra("midkey", midKey);
					editDialogIntent.setAction(EDIT_DIALOG);
					// PendingIntent matching ignores extras, so rows sharing one request code
					// would collapse into a single intent. FLAG_UPDATE_CURRENT would then give
					// every row the last row's midkey. Mixing the key into the request code keeps
					// the rows apart.
					PendingIntent editDialogPendingIntent = PendingIntent.getBroadcast(context, midKey + (int) System.currentTimeMillis(), editDialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					itemViews.setOnClickPendingIntent(R.id.appwidget_big_item, editDialogPendingIntent);

					String textViewText = "";
					// A null title is shown as an empty string.
					if (!cursor.isNull(1)) {
						textViewText = cursor.getString(1);
					}
					itemViews.setTextViewText(R.id.itemTitle, textViewText);
					updateViews.addView(R.id.LinearLayoutWidget, itemViews);			
				}
			}
			if (cursor != null) {
				cursor.close();
			}

			//Create Intent for showing GTDItemDetailActivity
			Intent addIntent = new Intent(context, GTDItemDetailActivity.class);
			//Templated for Add action
			TaskStackBuilder stackBuilder = TaskStackBuilder.from(context)
					// Adds the intents that define the back stack
					.addNextIntent(new Intent(context, GTDItemDetailActivity.class))
					.addNextIntent(addIntent);
			PendingIntent templateAddPendingIntent = stackBuilder.getPendingIntent(0, 0);
			updateViews.setOnClickPendingIntent(R.id.ImageButtonWidgetAdd, templateAddPendingIntent);

			//Set page text "x/y"
			if (pagecount == 0)
			{
				// pagecount is 0 only for an empty result, and the page label is then left blank.
				updateViews.setTextViewText(R.id.WidgetPageNumber, "");
			}
			else
			{
				// Example: the second of three pages shows "2/3".
				updateViews.setTextViewText(R.id.WidgetPageNumber, String.valueOf(currentPage) + "/" + String.valueOf(pagecount));
			}

			updateViews.setTextViewText(R.id.WidgetListTitle,ListWidgetPrefs.getListName(context, widgetId));

			//Create PendingIntent for showing the entire list
			int pendingRequestCode = (int) System.currentTimeMillis();
			// listId is an int here, which is why onReceive reads listkey with getIntExtra.
			Intent showListIntent = new Intent(this, AppWidget.class);
			showListIntent.putExtra("listkey", listId);
			showListIntent.setAction(SHOW_LIST);

			PendingIntent showListPendingIntent = PendingIntent.getBroadcast(context, pendingRequestCode, showListIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.LinearLayoutWidgetHeader, showListPendingIntent);

			//Create Configuration button PendingIntent
			PendingIntent configIntent = PendingIntent.getActivity(context, widgetId,
					new Intent(context, WidgetConfigurationActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId),
					PendingIntent.FLAG_UPDATE_CURRENT);
			// Using the widget id as the request code gives each widget its own settings intent
			// carrying its own EXTRA_APPWIDGET_ID.
			updateViews.setOnClickPendingIntent(R.id.ImageButtonWidgetSettings, configIntent);

			//Create PendingIntent for pageup
			if (currentPage != 1)
			{
				// The up button gets a click action only when not on page 1. The offsets of -10000
				// and +10000 keep the up and down request codes apart from each other and from the
				// list-title code.
				int pendingUpRequestCode = (int) System.currentTimeMillis() - 10000;
				Intent pageUpIntent = new Intent(this, AppWidget.class);
				pageUpIntent.putExtra("currentPage", currentPage - 1);
				// A single int is stored under "widgetIds", matching what onReceive reads, so only
				// this widget changes page.
				pageUpIntent.putExtra("widgetIds", widgetId);
				pageUpIntent.setAction(REFRESH_ACTION);
				PendingIntent pageUpPendingIntent= PendingIntent.getBroadcast(context, pendingUpRequestCode, pageUpIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				updateViews.setOnClickPendingIntent(R.id.ImageButtonWidgetUp, pageUpPendingIntent);
			}

			//Create PendingIntent for pagedown
			if (currentPage < pagecount)
			{
				// On the last page currentPage equals pagecount, and an empty list has no pages, so
				// the down button then gets no click action in the new view.
				int pendingDownRequestCode = (int) System.currentTimeMillis() + 10000;
				Intent pageDownIntent = new Intent(this, AppWidget.class);
				pageDownIntent.putExtra("currentPage", currentPage + 1);
				pageDownIntent.putExtra("widgetIds", widgetId);
				pageDownIntent.setAction(REFRESH_ACTION);
				PendingIntent pageDownPendingIntent= PendingIntent.getBroadcast(context, pendingDownRequestCode, pageDownIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				updateViews.setOnClickPendingIntent(R.id.ImageButtonWidgetDown, pageDownPendingIntent);
			}

			return updateViews;
		}
	}

	public Intent createUpdateIntent(Context context, int[] appWidgetIds) {
		Intent serviceIntent = new Intent(context, UpdateService.class);
		// The page extra is left out on purpose, so the service draws page 1.
		serviceIntent.putExtra("widgetIds", appWidgetIds);
		return serviceIntent;
	}

	public Intent createRefreshIntent(Context context, int currentPage, int[] appWidgetIds) {
		Intent serviceIntent = new Intent(context, UpdateService.class);
		serviceIntent.putExtra("currentPage", currentPage);
		serviceIntent.putExtra("widgetIds", appWidgetIds);
		return serviceIntent;
	}
	
	/**
	 * The broadcasts built in buildWidgetViews and WidgetConfigurationActivity use these strings,
	 * and onReceive dispatches on them.
	 */
	public final static String REFRESH_ACTION = "com.telvelin.everytask.appwidget.REFRESH";
	public final static String EDIT_DIALOG = "com.telvelin.everytask.appwidget.EDIT_DIALOG";
	public final static String SHOW_LIST = "com.telvelin.everytask.appwidget.SHOW_LIST";

}
