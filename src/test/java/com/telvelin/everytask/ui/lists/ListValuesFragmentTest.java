/*
 * Drives the list screen for list type 2 through adding, renaming and deleting one entry, checking
 * after each step both the provider rows and what the fragment's ListView shows. The add path is
 * expected to trim surrounding spaces, so "  @garage " must be stored as "@garage". Provider
 * writes and list reloads finish asynchronously, so each step is followed by idle() or waitFor()
 * before asserting.
 */
package com.telvelin.everytask.ui.lists;

import static com.telvelin.everytask.TestSupport.idle;
import static com.telvelin.everytask.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelin.everytask.R;
import com.telvelin.everytask.provider.ListItemsContract;
import com.telvelin.everytask.ui.ListItemsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ListValuesFragmentTest {

	/**
	 * Counts provider rows with item_type_id 2 whose value matches exactly. A count of 0 or 1
	 * shows whether a value was stored once, renamed away or deleted.
	 */
	private static int contexts(String value) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ListItemsContract.listItemsUri,
				new String[] { "_id" }, "item_type_id=2 AND value=?", new String[] { value }, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	@Test
	public void addRenameThenDeleteAContext() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListItemsActivity.class);
		intent.putExtra("listTypeKey", 2);
		ListItemsActivity activity = Robolectric.buildActivity(ListItemsActivity.class, intent).setup().get();
		idle();
		ListValuesFragment fragment = (ListValuesFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_itemslist);

		((EditText) activity.findViewById(R.id.gtd_list_item_edit)).setText("  @garage ");
		activity.findViewById(R.id.add_item_button).performClick();
		idle();
		assertEquals(1, contexts("@garage"));
		ListView list = fragment.getListView();
		// The list reloads from its cursor after the insert, so the test waits for the row to
		// appear rather than asserting at once.
		waitFor(() -> list.getCount() == 1);
		assertEquals(1, list.getCount());

		// A tap on the first row opens the rename dialog, which the fragment manager holds under
		// the tag "notesdialog".
		list.performItemClick(null, 0, 0);
		idle();
		Dialog rename = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("notesdialog")).getDialog();
		((EditText) rename.findViewById(R.id.notes)).setText("@shed");
		rename.findViewById(R.id.buttonPositive).performClick();
		// Both conditions are needed: the provider row can change before the adapter's first view
		// shows the new text.
		waitFor(() -> contexts("@shed") == 1 && "@shed".equals(
				((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1)).getText().toString()));
		assertEquals(0, contexts("@garage"));

		// A long click starts the fragment's action mode; its menu action with id 0 then raises a
		// confirmation AlertDialog, whose positive button removes the entry.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		fragment.actionMode.getMenu().performIdentifierAction(0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getCount() == 0);
		assertEquals(0, contexts("@shed"));
		assertEquals(0, list.getCount());
	}
}
