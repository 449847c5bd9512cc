package com.telvelin.everytask.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelin.everytask.R;
import com.telvelin.everytask.provider.GtdItemsContract;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GTDItemListActivityTest {

	private GTDItemListActivity activity;

	private static long addTask(String title, int list, int priority) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("gtd_list_item_id", list);
		values.put("priority_id", priority);
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(GtdItemsContract.gtdItemsUri, values);
		return Long.parseLong(GtdItemsContract.getItemId(uri));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Loaders run on a background thread: idles the main looper until done holds (or ~5 s). */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void start(long listKey) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GTDItemListActivity.class);
		intent.putExtra("listkey", listKey);
		activity = Robolectric.buildActivity(GTDItemListActivity.class, intent).setup().get();
		idle();
	}

	private ViewPager pager() {
		return (ViewPager) activity.findViewById(R.id.gtd_list_pager);
	}

	private ListView page(int position) {
		Fragment page = activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.gtd_list_pager + ":" + position);
		return (ListView) page.getView().findViewById(android.R.id.list);
	}

	private static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.append(((TextView) row.findViewById(R.id.gtd_list_item_name)).getText()).append(';');
		}
		return names.toString();
	}

	@Test
	public void listkeyPicksThePage() throws Exception {
		start(11);
		assertEquals(8, pager().getAdapter().getCount());
		assertEquals(3, pager().getCurrentItem());
		assertEquals("Scheduled", pager().getAdapter().getPageTitle(3).toString());
	}

	@Test
	public void addMenuOpensDetailForCurrentList() throws Exception {
		start(4);
		shadowOf(activity).clickMenuItem(4);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GTDItemDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4L, next.getLongExtra("listkey", 0));
	}

	@Test
	public void drawerPicksPageAndOpensContexts() throws Exception {
		start(1);
		ListView drawer = (ListView) activity.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
		drawer.performItemClick(null, 6, 6);
		idle();
		assertEquals(3, pager().getCurrentItem());
		drawer.performItemClick(null, 14, 14);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ListItemsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("listTypeKey", 0));
	}

	@Test
	public void priorityFilterReloadsTheLists() throws Exception {
		addTask("Urgent call", 1, 15);
		addTask("Someday read", 1, 18);
		start(1);
		waitFor(() -> page(0).getCount() == 2);
		assertEquals(2, page(0).getCount());
		ExpandableListView filters = (ExpandableListView) activity.findViewById(R.id.filter_list);
		filters.expandGroup(1);
		filters.performItemClick(null, 2, 0);
		waitFor(() -> page(0).getCount() == 1);
		assertEquals("Urgent call;", names(page(0)));
	}

	@Test
	public void horizonsAreasOpensTheAreasList() throws Exception {
		start(12);
		assertEquals(7, pager().getCurrentItem());
		activity.findViewById(R.id.areas_row).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GTDSingleListItemsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(12, next.getIntExtra("listkey", 0));
		assertEquals(218, next.getIntExtra("horizonypeKey", 0));
	}
}
