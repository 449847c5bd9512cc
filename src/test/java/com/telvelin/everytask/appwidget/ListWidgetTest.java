/*
 * Robolectric tests of the list widget: configuring one through WidgetConfigurationActivity,
 * completing a task from ItemDialogActivity, and capping the page of the paged AppWidget. setUp
 * adds a tag list item with id 900 and four tasks: Buy milk open and tagged, Call Bob open and
 * untagged, Paint door completed and tagged, all in list 2, and Read mail open and tagged in list
 * 1. Widget rows are read back through the RemoteViewsFactory ListWidgetService returns, and tests
 * that make one destroy it at the end.
 */
package com.telvelin.everytask.appwidget;

import static com.telvelin.everytask.TestSupport.idle;
import static com.telvelin.everytask.TestSupport.insertTask;
import static com.telvelin.everytask.TestSupport.taskValues;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.telvelin.everytask.R;
import com.telvelin.everytask.provider.GtdItemListContract;
import com.telvelin.everytask.provider.ListItemsContract;
import com.telvelin.everytask.ui.ItemDialogActivity;
import com.telvelin.everytask.util.ListWidgetPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListWidgetTest {

	/**
	 * List 2, which the configuration screen and the widget title show as "Next".
	 */
	private static final int NEXT = 2;
	private Context context;
	private ShadowAppWidgetManager widgets;
	/**
	 * Id of Buy milk, the one task that matches Next with the home tag.
	 */
	private long taggedNext;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(context));
		ContentValues tag = new ContentValues();
		// A fixed id so tasks can be linked by number and ListWidgetPrefs given "900"; type 4
		// items are what the tags picker below offers.
		tag.put("_id", 900);
		tag.put("item_type_id", 4);
		tag.put("value", "home");
		context.getContentResolver().insert(ListItemsContract.listItemsUri, tag);
		taggedNext = task("Buy milk", NEXT, 0, true);
		task("Call Bob", NEXT, 0, false);
		task("Paint door", NEXT, 1, true);
		task("Read mail", 1, 0, true);
	}

	@Test
	public void widgetConfiguredForNextWithTagListsMatchingOpenTasks() {
		int id = widgets.createWidget(ListWidgetProvider.class, R.layout.appwidget_v11);
		Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		ActivityController<WidgetConfigurationActivity> controller =
				Robolectric.buildActivity(WidgetConfigurationActivity.class, configure).setup();
		WidgetConfigurationActivity activity = controller.get();
		assertEquals("Next", text(activity.findViewById(R.id.gtdlist_name)));

		activity.findViewById(R.id.tags_filter_row).performClick();
		idle();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("listsdialog");
		ListView list = (ListView) dialog.getView().findViewById(R.id.list);
		ListAdapter rows = list.getAdapter();
		// Rows are built through the adapter rather than read from drawn children; only the row
		// showing home is clicked.
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			if ("home".equals(text(row.findViewById(android.R.id.text1)))) {
				list.performItemClick(row, i, rows.getItemId(i));
			}
		}
		// OK confirms the pick, after which the activity's tag row shows home.
		dialog.getView().findViewById(R.id.buttonPositive).performClick();
		idle();
		assertEquals("home", text(activity.findViewById(R.id.filter_tags)));

		// Menu item 0 saves the configuration, which must finish with RESULT_OK and draw the
		// widget.
		shadowOf(activity).clickMenuItem(0);
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Next", text(widgets.getViewFor(id).findViewById(R.id.widgetTitle)));
		RemoteViewsService.RemoteViewsFactory factory = factory(id);
		// Call Bob is untagged, Paint door completed and Read mail in list 1, so only Buy milk is
		// left.
		assertEquals(Arrays.asList("Buy milk"), widgetRows(factory));
		factory.onDestroy();
	}

	@Test
	public void completingTaskFromItsDialogRemovesItFromWidget() {
		int id = widgets.createWidget(ListWidgetProvider.class, R.layout.appwidget_v11);
		// Only the tag filter is stored here; the expected rows show Read mail, tagged but in list
		// 1, is still left out.
		ListWidgetPrefs.setTagIds(context, id, "900");
		RemoteViewsService.RemoteViewsFactory factory = factory(id);
		assertEquals(Arrays.asList("Buy milk"), widgetRows(factory));

		// midkey carries the task id as an int, hence the cast.
		Intent open = new Intent().putExtra("midkey", (int) taggedNext);
		ItemDialogActivity dialog = Robolectric.buildActivity(ItemDialogActivity.class, open).setup().get();
		dialog.findViewById(R.id.buttonPositive).performClick();
		idle();

		boolean updateSent = false;
		// Any broadcast with the widget update action counts; |= keeps the flag once set.
		for (Intent sent : shadowOf((android.app.Application) context).getBroadcastIntents()) {
			updateSent |= ListWidgetProvider.ACTION_APPWIDGET_UPDATE.equals(sent.getAction());
		}
		assertTrue(updateSent);
		// The factory is told to reload by hand, and must then list nothing.
		factory.onDataSetChanged();
		assertEquals(new ArrayList<String>(), widgetRows(factory));
		factory.onDestroy();
	}

	@Test
	public void pagedWidgetCapsPageToLastOne() {
		int id = widgets.createWidget(AppWidget.class, R.layout.appwidget_big);
		// Four more open Next tasks join Buy milk and Call Bob, six open Next tasks in all; the
		// assertions expect these to end on page 2 with two rows.
		for (int i = 0; i < 4; i++) {
			task("Extra " + i, NEXT, 0, false);
		}
		Intent refresh = new AppWidget().createRefreshIntent(context, 5, new int[] { id });
		// onHandleIntent is called directly so the update runs on the test thread before the
		// widget is read.
		Robolectric.setupService(AppWidget.UpdateService.class).onHandleIntent(refresh);
		View widget = widgets.getViewFor(id);
		assertEquals("2/2", text(widget.findViewById(R.id.WidgetPageNumber)));
		assertEquals(2, ((ViewGroup) widget.findViewById(R.id.LinearLayoutWidget)).getChildCount());
	}

	/**
	 * Inserts a task with the given completed flag and, when tagged, links it to list item 900;
	 * returns the new task id.
	 */
	private long task(String title, int list, int completed, boolean tagged) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = taskValues(title, list);
		values.put("completed", completed);
		long id = insertTask(values);
		if (tagged) {
			ContentValues link = new ContentValues();
			link.put("gtditem_id", id);
			link.put("list_item_id", 900);
			resolver.insert(GtdItemListContract.gtdItemListUri, link);
		}
		return id;
	}

	private RemoteViewsService.RemoteViewsFactory factory(int widgetId) {
		// A new service and factory on each call; onCreate runs here so the factory is ready
		// before it is read.
		ListWidgetService service = Robolectric.setupService(ListWidgetService.class);
		RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(
				new Intent(context, ListWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		factory.onCreate();
		return factory;
	}

	/** The titles the widget's list shows, read through its RemoteViewsFactory. */
	private List<String> widgetRows(RemoteViewsService.RemoteViewsFactory factory) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < factory.getCount(); i++) {
			// getViewAt gives RemoteViews, so each row is inflated with apply before its title is
			// read.
			titles.add(text(factory.getViewAt(i).apply(context, null).findViewById(R.id.itemTitle)));
		}
		return titles;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
