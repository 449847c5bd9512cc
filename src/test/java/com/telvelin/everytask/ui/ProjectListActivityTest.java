/*
 * Tests ProjectListActivity, which shows one project task as its title and lists the tasks linked
 * to it on the pages of its own pager. The local addTask links a task to a project through
 * project_gtditem_id; the seed rows pass 0 where a task has no project. Each test seeds a project
 * in list 5 and opens the screen with the project's midkey and a listkey. It then reads a page's
 * list through its android:switcher fragment tag.
 */
package com.telvelin.everytask.ui;

import static com.telvelin.everytask.TestSupport.idle;
import static com.telvelin.everytask.TestSupport.insertTask;
import static com.telvelin.everytask.TestSupport.taskValues;
import static com.telvelin.everytask.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelin.everytask.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProjectListActivityTest {

	private static long addTask(String title, int list, long projectId) {
		ContentValues values = taskValues(title, list);
		values.put("project_gtditem_id", projectId);
		return insertTask(values);
	}

	@Test
	public void projectScreenListsItsTasksAndSortsTheShownList() throws Exception {
		// Only Pack books links to the project. Unrelated shares list 2 but not the project, so
		// page 0 must hold exactly one row.
		long project = addTask("Move house", 5, 0);
		addTask("Pack books", 2, project);
		addTask("Unrelated", 2, 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectListActivity.class);
		intent.putExtra("midkey", project);
		intent.putExtra("listkey", 5L);
		ProjectListActivity activity = Robolectric.buildActivity(ProjectListActivity.class, intent).setup().get();
		// The title is filled only after the project row loads, so the test waits for text before
		// comparing it.
		TextView title = (TextView) activity.findViewById(R.id.title);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("Move house", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		Fragment next = activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.project_lists_pager + ":0");
		ListView list = (ListView) next.getView().findViewById(android.R.id.list);
		waitFor(() -> list.getCount() == 1);
		assertEquals(1, list.getCount());

		// Menu item 6 opens the sort dialog for the page shown. Its listkey argument must be 2,
		// the list the page's task belongs to, not the 5 the screen was opened with.
		shadowOf(activity).clickMenuItem(6);
		idle();
		Fragment sort = activity.getSupportFragmentManager().findFragmentByTag("sortlistsdialog");
		assertEquals(2, sort.getArguments().getInt("listkey"));

		// Clicking the title opens the project task itself in GTDItemDetailActivity.
		activity.findViewById(R.id.title).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(GTDItemDetailActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(project, edit.getLongExtra("midkey", 0));
	}

	@Test
	public void refreshReloadsThePageShown() throws Exception {
		long project = addTask("Garden", 5, 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectListActivity.class);
		intent.putExtra("midkey", project);
		intent.putExtra("listkey", 13L);
		ProjectListActivity activity = Robolectric.buildActivity(ProjectListActivity.class, intent).setup().get();
		// The wait needs both a cursor and zero rows, so the first load of page 1 has finished
		// empty. The later count of 1 can then only come from the reload.
		ListView planned = (ListView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.project_lists_pager + ":1").getView()
				.findViewById(android.R.id.list);
		waitFor(() -> planned.getAdapter().getCount() == 0 && ((android.support.v4.widget.CursorAdapter)
				planned.getAdapter()).getCursor() != null);
		// The task is added after that first load, and onRefresh is what must make page 1 pick it
		// up.
		addTask("Buy seeds", 13, project);
		activity.onRefresh();
		waitFor(() -> planned.getCount() == 1);
		assertEquals(1, planned.getCount());
	}
}
