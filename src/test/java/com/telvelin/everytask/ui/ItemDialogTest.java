/*
 * Each check builds a fresh ItemDialogActivity through open on one seeded task. After the positive
 * button, the task's completed column is read straight from the provider rather than from the
 * screen.
 */
package com.telvelin.everytask.ui;

import static com.telvelin.everytask.TestSupport.addTask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.telvelin.everytask.R;
import com.telvelin.everytask.provider.GtdItemsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The widget row's dialog: shows the title, Edit opens the detail screen, Mark complete completes.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemDialogTest {

    /**
     * midkey goes in as an int, and the cast keeps the id exact only while it fits in an int. The
     * edit intent the dialog sends is read back as a long.
     */
    private ItemDialogActivity open(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemDialogActivity.class);
        intent.putExtra("midkey", (int) id);
        return Robolectric.buildActivity(ItemDialogActivity.class, intent).setup().get();
    }

    @Test
    public void showsTitleEditsAndMarksComplete() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long id = addTask("Feed the cat", 2);

        ItemDialogActivity activity = open(id);
        assertEquals("Feed the cat", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        activity.findViewById(R.id.buttonNegative).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(GTDItemDetailActivity.class.getName(), edit.getComponent().getClassName());
        // The detail screen must get the same task id the dialog was opened with.
        assertEquals(id, edit.getLongExtra("midkey", 0L));

        activity = open(id);
        // The positive button must both finish the dialog and write completed as 1 to the task
        // row.
        activity.findViewById(R.id.buttonPositive).performClick();
        assertTrue(activity.isFinishing());
        Cursor c = resolver.query(GtdItemsContract.buildItemUri(String.valueOf(id)),
                new String[] { "completed" }, null, null, null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
    }
}
