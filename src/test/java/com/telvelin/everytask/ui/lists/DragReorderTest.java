/*
 * A Robolectric test switches a list page to manual ordering through the sort dialog, then drags a
 * row by its handle with raw touch events. Three tasks are added to one list, and the page's
 * ListView is awaited until its rows are laid out. The drag uses window coordinates converted into
 * the list's own frame. The row order read back after the drop shows where the row landed.
 */
package com.telvelin.everytask.ui.lists;

import static com.telvelin.everytask.TestSupport.addTask;
import static com.telvelin.everytask.TestSupport.clickListRow;
import static com.telvelin.everytask.TestSupport.dialogView;
import static com.telvelin.everytask.TestSupport.idle;
import static com.telvelin.everytask.TestSupport.names;
import static com.telvelin.everytask.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.telvelin.everytask.R;
import com.telvelin.everytask.ui.GTDItemListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DragReorderTest {

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta state; recycle returns the event to
		// the pool after dispatch.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void myOrderFromTheSortMenuLetsARowBeDraggedByItsHandle() throws Exception {
		addTask("First", 13);
		addTask("Second", 13);
		addTask("Third", 13);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GTDItemListActivity.class);
		intent.putExtra("listkey", 13L);
		GTDItemListActivity activity = Robolectric.buildActivity(GTDItemListActivity.class, intent).setup().get();
		idle();
		GtdItemListFragment page = (GtdItemListFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.gtd_list_pager + ":4");
		ListView list = page.getListView();
		// The list's loader runs on a background thread: waits until its rows are laid out.
		waitFor(() -> list.getCount() == 3 && list.getChildCount() == 3);
		assertEquals("First;Second;Third;", names(list));

		// Sort -> "My Order" on the Planned page (list 13, page 4) shows the drag handles.
		shadowOf(activity).clickMenuItem(6);
		clickListRow(dialogView(activity, "sortlistsdialog"), "My Order");
		waitFor(() -> list.getChildAt(0).findViewById(R.id.drag_handle).getVisibility() == View.VISIBLE);

		// Drag the first row by its handle down onto the third.
		View first = list.getChildAt(0);
		View handle = first.findViewById(R.id.drag_handle);
		int[] listAt = new int[2];
		int[] handleAt = new int[2];
		list.getLocationInWindow(listAt);
		handle.getLocationInWindow(handleAt);
		// The handle's centre in the list's frame: its window position minus the list's, plus half
		// its size.
		float x = handleAt[0] - listAt[0] + handle.getWidth() / 2f;
		float y = handleAt[1] - listAt[1] + handle.getHeight() / 2f;
		float third = list.getChildAt(2).getTop() + first.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		for (int step = 1; step <= 4; step++) {
			// Four equal steps carry the touch from the handle centre to the middle of the third
			// row. For example, with rows 100 px high from top 0 and the handle centred at y 50,
			// third is 250 and the moves reach 100, 150, 200 and 250.
			touch(list, MotionEvent.ACTION_MOVE, x, y + (third - first.getTop() - first.getHeight() / 2f) * step / 4);
		}
		touch(list, MotionEvent.ACTION_UP, x, third);
		idle();

		assertEquals("Second;Third;First;", names(list));
	}
}
