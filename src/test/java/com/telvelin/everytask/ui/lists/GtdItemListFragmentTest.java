/*
 * Robolectric tests cover one page of the main list screen: ticking a row completes its task, a
 * page shows its own empty text, a reminder picked for selected tasks follows each task's due
 * date, and a long-press delete removes the task. start opens the screen on a given list key and
 * returns the page fragment at a pager position. column reads one value back from the provider.
 * Lists load in the background, so tests wait on row counts before acting.
 */
package com.telvelin.everytask.ui.lists;

import static com.telvelin.everytask.TestSupport.addTask;
import static com.telvelin.everytask.TestSupport.clickListRow;
import static com.telvelin.everytask.TestSupport.dialogView;
import static com.telvelin.everytask.TestSupport.idle;
import static com.telvelin.everytask.TestSupport.insertTask;
import static com.telvelin.everytask.TestSupport.names;
import static com.telvelin.everytask.TestSupport.taskValues;
import static com.telvelin.everytask.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelin.everytask.R;
import com.telvelin.everytask.provider.GtdItemsContract;
import com.telvelin.everytask.ui.GTDItemListActivity;
import com.telvelin.everytask.ui.dialogs.SingleSelectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GtdItemListFragmentTest {

	private GTDItemListActivity activity;

	private GtdItemListFragment start(long listKey, int position) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GTDItemListActivity.class);
		intent.putExtra("listkey", listKey);
		activity = Robolectric.buildActivity(GTDItemListActivity.class, intent).setup().get();
		idle();
		// FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<position>, so this
		// finds the page without going through the pager.
		return (GtdItemListFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.gtd_list_pager + ":" + position);
	}

	private static long column(long id, String column) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(GtdItemsContract.gtdItemsUri,
				new String[] { column }, "_id=?", new String[] { String.valueOf(id) }, null);
		// Returns -1 when no row has the id, which the delete test relies on.
		long value = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		return value;
	}

	@Test
	public void tickingARowCompletesTheTask() throws Exception {
		long id = addTask("Write report", 2);
		GtdItemListFragment page = start(2, 1);
		waitFor(() -> page.getListView().getCount() == 1);
		assertEquals("Write report;", names(page.getListView()));
		ListView list = page.getListView();
		// The row view is made straight from the adapter, so the click works whether or not rows
		// are laid out.
		View row = list.getAdapter().getView(0, null, list);
		((CheckBox) row.findViewById(R.id.gtd_list_item_check)).performClick();
		waitFor(() -> page.getListView().getCount() == 0);
		assertEquals(1, column(id, "completed"));
		assertEquals("", names(page.getListView()));
	}

	@Test
	public void eachPageShowsItsOwnEmptyText() throws Exception {
		GtdItemListFragment next = start(2, 1);
		View empty = next.getListView().getEmptyView();
		assertEquals("No next actions", ((TextView) empty.findViewById(R.id.main_list_empty_text)).getText().toString());
	}

	@Test
	public void reminderPickedForSelectedTasksFollowsEachDueDate() {
		// Task 0 is due in two days and task 1 in three, so each expected reminder differs.
		long due = System.currentTimeMillis() + 2 * 86400000L;
		SparseIntArray selected = new SparseIntArray();
		for (int i = 0; i < 2; i++) {
			ContentValues values = taskValues("Call " + i, 2);
			values.put("due_date", due + i * 86400000L);
			// Keys 0 and 1 map to the new ids, which are narrowed to int to fit the array.
			selected.put(i, (int) insertTask(values));
		}
		start(2, 1);
		SingleSelectDialog.showForItems(selected, 9, activity.getSupportFragmentManager());
		clickListRow(dialogView(activity, "listsdialog"), "On Time");
		// No idle is needed: the reminder times are read right after the dialog click.
		assertEquals(due, column(selected.valueAt(0), "reminder_time"));
		assertEquals(due + 86400000L, column(selected.valueAt(1), "reminder_time"));
	}

	@Test
	public void longPressDeleteRemovesTheTask() throws Exception {
		long id = addTask("Old idea", 1);
		GtdItemListFragment page = start(1, 0);
		waitFor(() -> page.getListView().getCount() == 1);
		ListView list = page.getListView();
		View row = list.getAdapter().getView(0, null, list);
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, id);
		// Runs the action-mode item with id 0 for the long-pressed row; its confirmation dialog is
		// accepted next.
		page.actionMode.getMenu().performIdentifierAction(0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The row is gone from the provider; the list itself reloads on the notification of
		// gtditems, which Robolectric does not pass down to the list's filteritems/0 query.
		assertEquals(-1, column(id, "completed"));
		// The selection is emptied once the delete is done.
		assertEquals(0, page.selectedItems.size());
	}
}
