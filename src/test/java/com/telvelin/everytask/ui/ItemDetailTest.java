package com.telvelin.everytask.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelin.everytask.R;
import com.telvelin.everytask.provider.GtdItemListDetailsContract;
import com.telvelin.everytask.provider.GtdItemsContract;
import com.telvelin.everytask.provider.ListItemsContract;
import com.telvelin.everytask.util.DateUtils2;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * The task detail screen: create, edit through each kind of row editor, complete, delete.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemDetailTest {

    private ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private long insertTask(String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("gtd_list_item_id", 2);
        return Long.parseLong(GtdItemsContract.getFilterItemId(
                resolver().insert(GtdItemsContract.gtdItemsUri, values)));
    }

    private String column(long id, String column) {
        Cursor c = resolver().query(GtdItemsContract.buildItemUri(String.valueOf(id)),
                new String[] { column }, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the loaders (on their own threads) have delivered. */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            SystemClock.sleep(10);
            idle();
        }
    }

    /** The text of a TextView once it shows the expected one (or what it shows after a wait). */
    static String shown(View root, int id, String expected) {
        TextView view = (TextView) root.findViewById(id);
        until(() -> expected.equals(view.getText().toString()));
        return view.getText().toString();
    }

    private GTDItemDetailActivity open(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GTDItemDetailActivity.class);
        if (id > 0) intent.putExtra("midkey", id);
        intent.putExtra("listkey", 2L);
        GTDItemDetailActivity activity =
                Robolectric.buildActivity(GTDItemDetailActivity.class, intent).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.gtd_item_name_edit);
        until(() -> id == 0 || name.length() > 0);
        return activity;
    }

    static View dialogView(FragmentActivity activity, String tag) {
        until(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog.getDialog().getWindow().getDecorView();
    }

    static void clickListRow(View dialog, String text) {
        ListView list = (ListView) dialog.findViewById(R.id.list);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(rowText(list.getAdapter().getItem(i)))) {
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private long lastId() {
        Cursor c = resolver().query(GtdItemsContract.gtdItemsUri, new String[] { "_id" },
                null, null, "_id DESC");
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    static String rowText(Object item) {
        if (!(item instanceof Cursor)) return item.toString();
        Cursor c = (Cursor) item;
        int column = c.getColumnIndex("value");
        return c.getString(column < 0 ? c.getColumnIndex("title") : column);
    }

    private int count(long id) {
        Cursor c = resolver().query(GtdItemsContract.buildItemUri(String.valueOf(id)),
                new String[] { "_id" }, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void createNamedTaskIsSavedCancelledOrBlankOneDeleted() {
        GTDItemDetailActivity activity = open(0);
        long id = lastId(); // the row the screen inserted
        assertEquals(1, count(id));
        ((EditText) activity.findViewById(R.id.gtd_item_name_edit)).setText("Buy milk");
        shadowOf(activity).clickMenuItem(0);
        assertEquals("Buy milk", column(id, "title"));
        assertEquals("2", column(id, "gtd_list_item_id"));

        activity = open(0);
        long cancelled = lastId();
        shadowOf(activity).clickMenuItem(3);
        assertEquals(0, count(cancelled));

        activity = open(0);
        long blank = lastId();
        shadowOf(activity).clickMenuItem(0);
        assertEquals(0, count(blank));
    }

    @Test
    public void rowEditorsWriteTheirColumns() {
        ContentValues context = new ContentValues();
        context.put("item_type_id", 2);
        context.put("value", "home");
        resolver().insert(ListItemsContract.listItemsUri, context);
        long id = insertTask("Call Bob");
        GTDItemDetailActivity activity = open(id);

        activity.findViewById(R.id.notes_row).performClick();
        View notes = dialogView(activity, "notesdialog");
        ((EditText) notes.findViewById(R.id.notes)).setText("ask about Friday");
        notes.findViewById(R.id.buttonPositive).performClick();
        idle();
        assertEquals("ask about Friday", column(id, "notes"));
        assertEquals("ask about Friday", shown(activity.getWindow().getDecorView(), R.id.gtd_notes, "ask about Friday"));

        activity.findViewById(R.id.gtd_priority_row).performClick();
        clickListRow(dialogView(activity, "listsdialog"), "High");
        assertEquals("15", column(id, "priority_id"));

        activity.findViewById(R.id.gtd_context_row).performClick();
        View options = dialogView(activity, "optionsdialog");
        clickListRow(options, "home");
        options.findViewById(R.id.buttonPositive).performClick();
        idle();
        Cursor links = resolver().query(GtdItemListDetailsContract.gtdItemListDetailsUri,
                new String[] { "value" }, "gtditem_id=?", new String[] { String.valueOf(id) }, null);
        assertTrue(links.moveToFirst());
        assertEquals("home", links.getString(0));
        links.close();
        assertEquals("@home", shown(activity.getWindow().getDecorView(), R.id.gtd_context, "@home"));

        activity.findViewById(R.id.gtd_repeat_row).performClick();
        View repeat = dialogView(activity, "repeatdetaildialog");
        repeat.findViewById(R.id.period_types).performClick();
        clickListRow(dialogView(activity, "simpleListsdialog"), "weeks");
        repeat.findViewById(R.id.period_number).performClick();
        View number = dialogView(activity, "numberpickerdialog");
        ((NumberPicker) number.findViewById(R.id.number_picker)).setValue(2);
        number.findViewById(R.id.buttonPositive).performClick();
        idle();
        repeat.findViewById(R.id.buttonPositive).performClick();
        idle();
        assertEquals("3", column(id, "repeat_period_type"));
        assertEquals("Every 2 weeks", shown(activity.getWindow().getDecorView(), R.id.gtd_repeat, "Every 2 weeks"));

        activity.findViewById(R.id.gtd_reminder_row).performClick();
        clickListRow(dialogView(activity, "simpleListsdialog"), "1 hour");
        assertEquals("231", column(id, "reminder_id"));
        assertEquals("1 hour before", shown(activity.getWindow().getDecorView(), R.id.gtd_reminder, "1 hour before"));
    }

    @Test
    public void quickDueDateSetsTheDateAndLeavesTheReminder() {
        long id = insertTask("Pay rent");
        GTDItemDetailActivity activity = open(id);
        activity.findViewById(R.id.gtd_due_row).performClick();
        View calendar = dialogView(activity, "calendardialog");
        calendar.findViewById(R.id.gtd_date_row).performClick();
        clickListRow(dialogView(activity, "simpleListsdialog"), "Tomorrow");
        calendar.findViewById(R.id.buttonPositive).performClick();
        idle();
        assertEquals(String.valueOf(DateUtils2.getDateForOffset(1)), column(id, "due_date"));
        assertEquals("226", column(id, "reminder_id"));
        String tomorrow = DateUtils2.formatDate(activity, new Date(DateUtils2.getDateForOffset(1)));
        assertEquals(tomorrow, shown(activity.getWindow().getDecorView(), R.id.gtd_due, tomorrow));
    }

    @Test
    public void completeIsSavedAndDeleteAfterConfirmRemovesTheRow() {
        long id = insertTask("Water plants");
        GTDItemDetailActivity activity = open(id);
        ((CheckBox) activity.findViewById(R.id.check_item_compelted)).setChecked(true);
        shadowOf(activity).clickMenuItem(0);
        assertEquals("1", column(id, "completed"));

        long other = insertTask("Old task");
        activity = open(other);
        shadowOf(activity).clickMenuItem(1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, count(other));
    }

    @Test
    public void whenBarCollapsesAndExpandsTheSection() {
        GTDItemDetailActivity activity = open(insertTask("Plan trip"));
        View group = activity.findViewById(R.id.when_group);
        activity.findViewById(R.id.when_bar).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, group.getVisibility());
        activity.findViewById(R.id.when_bar).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, group.getVisibility());
    }
}
