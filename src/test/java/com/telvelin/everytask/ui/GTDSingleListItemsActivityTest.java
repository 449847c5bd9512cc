package com.telvelin.everytask.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.telvelin.everytask.R;
import com.telvelin.everytask.provider.GtdItemsContract;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GTDSingleListItemsActivityTest {

	/** Loaders run on a background thread: idles the main looper until done holds (or ~5 s). */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void completedListShowsCompletedTasksAndSurvivesRecreation() throws Exception {
		ContentValues values = new ContentValues();
		values.put("title", "Filed taxes");
		values.put("gtd_list_item_id", 2);
		values.put("completed", 1);
		RuntimeEnvironment.getApplication().getContentResolver().insert(GtdItemsContract.gtdItemsUri, values);
		values.put("title", "Still open");
		values.put("completed", 0);
		RuntimeEnvironment.getApplication().getContentResolver().insert(GtdItemsContract.gtdItemsUri, values);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GTDSingleListItemsActivity.class);
		intent.putExtra("listkey", -1);
		ActivityController<GTDSingleListItemsActivity> controller =
				Robolectric.buildActivity(GTDSingleListItemsActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) controller.get().findViewById(R.id.fragment_gtdlist).findViewById(android.R.id.list);
		waitFor(() -> list.getCount() == 1);
		assertEquals(1, list.getCount());

		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		controller.get().onRefresh();
		shadowOf(controller.get()).clickMenuItem(6);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, controller.get().getSupportFragmentManager().findFragmentByTag("sortlistsdialog")
				.getArguments().getInt("listkey"));
	}
}
