/*
 * Checks that GTDSingleListItemsActivity opened with listkey -1 lists only completed tasks. It
 * also checks that a recreated instance still takes a refresh and hands the same key to its sort
 * dialog. The two seeded tasks differ only in title and completed, so a count of 1 shows that the
 * completed flag alone decides the list.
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
import android.widget.ListView;

import com.telvelin.everytask.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GTDSingleListItemsActivityTest {

	@Test
	public void completedListShowsCompletedTasksAndSurvivesRecreation() throws Exception {
		// The same ContentValues is reused for the second insert, so that row keeps list 2 and
		// differs only in title and completed.
		ContentValues values = taskValues("Filed taxes", 2);
		values.put("completed", 1);
		insertTask(values);
		values.put("title", "Still open");
		values.put("completed", 0);
		insertTask(values);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GTDSingleListItemsActivity.class);
		// Here the key is put as an int, and the sort dialog later reads it back with getInt.
		intent.putExtra("listkey", -1);
		ActivityController<GTDSingleListItemsActivity> controller =
				Robolectric.buildActivity(GTDSingleListItemsActivity.class, intent).setup();
		idle();
		ListView list = (ListView) controller.get().findViewById(R.id.fragment_gtdlist).findViewById(android.R.id.list);
		waitFor(() -> list.getCount() == 1);
		assertEquals(1, list.getCount());

		// recreate tears down the activity and builds a new one as on a configuration change.
		// onRefresh, menu item 6 and the fragment lookup all go to the new instance through
		// controller.get(), and the dialog's listkey of -1 shows the key carried over.
		controller.recreate();
		idle();
		controller.get().onRefresh();
		shadowOf(controller.get()).clickMenuItem(6);
		idle();
		assertEquals(-1, controller.get().getSupportFragmentManager().findFragmentByTag("sortlistsdialog")
				.getArguments().getInt("listkey"));
	}
}
