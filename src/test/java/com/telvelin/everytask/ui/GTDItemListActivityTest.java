/*
 * Drives GTDItemListActivity under Robolectric and checks how the listkey extra, the menu, the
 * navigation drawer, the filter list and the search box steer its eight-page ViewPager and what
 * its first page lists. Tests that need data seed task rows through TestSupport before calling
 * start, which builds the activity for a list key. The pager and page helpers then read the
 * resulting views. page finds a page's fragment by its android:switcher tag, so it only finds
 * pages whose fragment has already been added. One test instead puts NavigationDrawerFragment in a
 * separately built activity and checks the intent the drawer sends from there.
 */
package com.telvelin.everytask.ui;

import static com.telvelin.everytask.TestSupport.idle;
import static com.telvelin.everytask.TestSupport.insertTask;
import static com.telvelin.everytask.TestSupport.names;
import static com.telvelin.everytask.TestSupport.taskValues;
import static com.telvelin.everytask.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.a.c;
import com.telvelin.everytask.R;
import com.telvelin.everytask.ui.lists.NavigationDrawerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GTDItemListActivityTest {

	/**
	 * Set by start; every test except the drawer-in-another-screen one calls start before reading
	 * it.
	 */
	private GTDItemListActivity activity;

	/**
	 * Starts from the shared title-and-list values, adds priority_id, and returns the id
	 * insertTask gives back. The filter test relies on the two priorities it passes, 15 and 18, to
	 * tell its rows apart.
	 */
	private static long addTask(String title, int list, int priority) {
		ContentValues values = taskValues(title, list);
		values.put("priority_id", priority);
		return insertTask(values);
	}

	/**
	 * The key is put as a long, the same type later tests read back with getLongExtra from intents
	 * the screen sends. setup() runs the activity through create, start and resume, and idle is
	 * called before any view lookup.
	 */
	private void start(long listKey) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GTDItemListActivity.class);
		intent.putExtra("listkey", listKey);
		activity = Robolectric.buildActivity(GTDItemListActivity.class, intent).setup().get();
		idle();
	}

	private ViewPager pager() {
		return (ViewPager) activity.findViewById(R.id.gtd_list_pager);
	}

	/**
	 * The tag is android:switcher: followed by the pager id, a colon and the position.
	 * findFragmentByTag returns null for a page not yet created, and the getView call then throws.
	 */
	private ListView page(int position) {
		Fragment page = activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.gtd_list_pager + ":" + position);
		return (ListView) page.getView().findViewById(android.R.id.list);
	}

	@Test
	public void listkeyPicksThePage() throws Exception {
		// Key 11 is expected to open on page 3 of 8, whose title is Scheduled.
		start(11);
		assertEquals(8, pager().getAdapter().getCount());
		assertEquals(3, pager().getCurrentItem());
		assertEquals("Scheduled", pager().getAdapter().getPageTitle(3).toString());
	}

	@Test
	public void addAndFilterMenuItems() throws Exception {
		start(4);
		// Menu item 4 must start GTDItemDetailActivity carrying the same long listkey, 4, that the
		// screen was opened with.
		shadowOf(activity).clickMenuItem(4);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GTDItemDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4L, next.getLongExtra("listkey", 0));
		shadowOf(activity).clickMenuItem(0);
		assertTrue(activity.f().e());
	}

	@Test
	public void drawerPicksPageAndOpensContexts() throws Exception {
		start(1);
		ListView drawer = (ListView) activity.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
		// performItemClick with a null view hands position and id 6 straight to the drawer's item
		// click listener; row 6 must move the pager to page 3.
		drawer.performItemClick(null, 6, 6);
		idle();
		assertEquals(3, pager().getCurrentItem());
		// Row 14 leaves the screen instead, starting ListItemsActivity with listTypeKey 2, an int
		// extra unlike listkey.
		drawer.performItemClick(null, 14, 14);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ListItemsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("listTypeKey", 0));
	}

	@Test
	public void priorityFilterReloadsTheLists() throws Exception {
		// Both tasks are in list 1 and page 0 must show both before any filter is applied. That
		// way the later count of 1 comes from the priority filter and not from a partial load.
		addTask("Urgent call", 1, 15);
		addTask("Someday read", 1, 18);
		start(1);
		waitFor(() -> page(0).getCount() == 2);
		assertEquals(2, page(0).getCount());
		ExpandableListView filters = (ExpandableListView) activity.findViewById(R.id.filter_list);
		// performItemClick takes a flat position over visible rows. Position 2 is the first child
		// of group 1 only while group 0 stays collapsed. After the click, only the priority-15
		// task, Urgent call, may remain; the expected string ends each title with a semicolon.
		filters.expandGroup(1);
		filters.performItemClick(null, 2, 0);
		waitFor(() -> page(0).getCount() == 1);
		assertEquals("Urgent call;", names(page(0)));
	}

	@Test
	public void textTypedIntoTheEmptySearchBoxFiltersTheLists() throws Exception {
		// Both rows share priority 18, so only the title decides the match. Typing milk, with no
		// button press, must leave Buy milk and drop Call Bob.
		addTask("Buy milk", 1, 18);
		addTask("Call Bob", 1, 18);
		start(1);
		waitFor(() -> page(0).getCount() == 2);
		((EditText) activity.findViewById(R.id.search_edit)).setText("milk");
		waitFor(() -> page(0).getCount() == 1);
		assertEquals("Buy milk;", names(page(0)));
	}

	@Test
	public void drawerInAnotherSlidingScreenOpensTheChosenList() throws Exception {
		// The theme is set before setup so it is in place when views are inflated during creation.
		ActivityController<c> host = Robolectric.buildActivity(c.class);
		host.get().setTheme(R.style.GTDAppTheme);
		host.setup();
		// commit runs asynchronously, so idle is called before the fragment is looked up again by
		// its drawer tag.
		host.get().getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new NavigationDrawerFragment(), "drawer").commit();
		idle();
		ListView drawer = ((NavigationDrawerFragment) host.get().getSupportFragmentManager()
				.findFragmentByTag("drawer")).getListView();
		// Row 1 must start GTDItemListActivity with listkey 1 and also finish the host activity.
		drawer.performItemClick(null, 1, 1);
		Intent next = shadowOf(host.get()).getNextStartedActivity();
		assertEquals(GTDItemListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1L, next.getLongExtra("listkey", 0));
		assertTrue(host.get().isFinishing());
	}

	@Test
	public void horizonsAreasOpensTheAreasList() throws Exception {
		// Key 12 opens the last page, index 7. Clicking areas_row there must start
		// GTDSingleListItemsActivity with listkey 12, this time read as an int, and horizonypeKey
		// 218.
		start(12);
		assertEquals(7, pager().getCurrentItem());
		activity.findViewById(R.id.areas_row).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GTDSingleListItemsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(12, next.getIntExtra("listkey", 0));
		assertEquals(218, next.getIntExtra("horizonypeKey", 0));
	}
}
