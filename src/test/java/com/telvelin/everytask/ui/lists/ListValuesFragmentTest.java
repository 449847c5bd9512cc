package com.telvelin.everytask.ui.lists;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.telvelin.everytask.R;
import com.telvelin.everytask.provider.ListItemsContract;
import com.telvelin.everytask.ui.ListItemsActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ListValuesFragmentTest {

	private static int contexts(String value) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ListItemsContract.listItemsUri,
				new String[] { "_id" }, "item_type_id=2 AND value=?", new String[] { value }, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/** Loaders run on a background thread: idles the main looper until done holds (or ~5 s). */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void addThenDeleteAContext() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListItemsActivity.class);
		intent.putExtra("listTypeKey", 2);
		ListItemsActivity activity = Robolectric.buildActivity(ListItemsActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListValuesFragment fragment = (ListValuesFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_itemslist);

		((EditText) activity.findViewById(R.id.gtd_list_item_edit)).setText("  @garage ");
		activity.findViewById(R.id.add_item_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, contexts("@garage"));
		ListView list = fragment.getListView();
		waitFor(() -> list.getCount() == 1);
		assertEquals(1, list.getCount());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		fragment.actionMode.getMenu().performIdentifierAction(0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getCount() == 0);
		assertEquals(0, contexts("@garage"));
		assertEquals(0, list.getCount());
	}
}
