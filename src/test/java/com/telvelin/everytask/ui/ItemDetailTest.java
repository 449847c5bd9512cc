/*
 * Exercises GTDItemDetailActivity against the app's content provider. Each test seeds rows through
 * TestSupport or the resolver, then opens the screen with open. It then drives a row editor or
 * menu item and reads the stored result back with column, count or a query on the item list
 * details table. Row editors appear as dialog fragments that dialogView fetches by tag. The text a
 * row displays afterwards is compared through shown. One test measures CalendarView on its own on
 * a dense screen.
 */
package com.telvelin.everytask.ui;

import static com.telvelin.everytask.TestSupport.addContext;
import static com.telvelin.everytask.TestSupport.addTask;
import static com.telvelin.everytask.TestSupport.clickListRow;
import static com.telvelin.everytask.TestSupport.dialogView;
import static com.telvelin.everytask.TestSupport.idle;
import static com.telvelin.everytask.TestSupport.scrollToEndAndBack;
import static com.telvelin.everytask.TestSupport.shown;
import static com.telvelin.everytask.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.telvelin.everytask.R;
import com.telvelin.everytask.provider.GtdItemListDetailsContract;
import com.telvelin.everytask.provider.GtdItemsContract;
import com.telvelin.everytask.provider.ListItemsContract;
import com.telvelin.everytask.util.DateHelper;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;

/**
 * The task detail screen: create, edit through each kind of row editor, complete, delete.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemDetailTest {

    private ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Reads one column of one task through the single-item URI, returning null when no row has
     * that id. Numeric columns come back as strings, so the asserts compare against values such as
     * "2". The cursor is closed in finally so a failing read does not leave it open.
     */
    private String column(long id, String column) {
        Cursor c = resolver().query(GtdItemsContract.buildItemUri(String.valueOf(id)),
                new String[] { column }, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * An id of 0 or less adds no midkey, opening the screen for a new task; listkey is always the
     * long 2. For an existing task the until condition holds only once the name field has been
     * filled from the row; for id 0 it holds at once.
     */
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

    /**
     * Sorting by _id descending puts the newest row first. Right after open(0), that is the row
     * the screen inserted. The cursor is not checked, so this relies on the table holding at least
     * one row.
     */
    private long lastId() {
        Cursor c = resolver().query(GtdItemsContract.gtdItemsUri, new String[] { "_id" },
                null, null, "_id DESC");
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    /**
     * Gives 1 while the task exists and 0 once it is deleted, which is how the tests see a
     * removal.
     */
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
        // Opening a blank detail screen already inserts a row, before anything is saved.
        assertEquals(1, count(id));
        ((EditText) activity.findViewById(R.id.gtd_item_name_edit)).setText("Buy milk");
        // Menu item 0 saves. The typed title is stored and gtd_list_item_id takes the listkey 2
        // that open passed.
        shadowOf(activity).clickMenuItem(0);
        assertEquals("Buy milk", column(id, "title"));
        assertEquals("2", column(id, "gtd_list_item_id"));

        activity = open(0);
        long cancelled = lastId();
        // Menu item 3 leaves without saving, and the row inserted on open must be gone.
        shadowOf(activity).clickMenuItem(3);
        assertEquals(0, count(cancelled));

        activity = open(0);
        long blank = lastId();
        // Saving with the name left empty also removes the inserted row rather than keeping a
        // blank task.
        shadowOf(activity).clickMenuItem(0);
        assertEquals(0, count(blank));
    }

    @Test
    public void rowEditorsWriteTheirColumns() {
        // This list item, value home with item_type_id 2, exists so the context picker opened
        // below has a row called home to tick.
        ContentValues context = new ContentValues();
        context.put("item_type_id", 2);
        context.put("value", "home");
        resolver().insert(ListItemsContract.listItemsUri, context);
        long id = addTask("Call Bob", 2);
        GTDItemDetailActivity activity = open(id);

        // Each editor follows the same steps: click the row, fetch the dialog's view by its
        // fragment tag, change it, press buttonPositive and idle. The test then checks both the
        // stored column and the row's new text.
        activity.findViewById(R.id.notes_row).performClick();
        View notes = dialogView(activity, "notesdialog");
        ((EditText) notes.findViewById(R.id.notes)).setText("ask about Friday");
        notes.findViewById(R.id.buttonPositive).performClick();
        idle();
        assertEquals("ask about Friday", column(id, "notes"));
        assertEquals("ask about Friday", shown(activity.getWindow().getDecorView(), R.id.gtd_notes, "ask about Friday"));

        activity.findViewById(R.id.gtd_priority_row).performClick();
        // The priority list has no confirm button; picking High alone must store priority_id 15.
        clickListRow(dialogView(activity, "listsdialog"), "High");
        assertEquals("15", column(id, "priority_id"));

        activity.findViewById(R.id.gtd_context_row).performClick();
        View options = dialogView(activity, "optionsdialog");
        clickListRow(options, "home");
        options.findViewById(R.id.buttonPositive).performClick();
        idle();
        // The chosen context is not a column of the task. It is a row in the item list details
        // table keyed by gtditem_id, whose value holds the context text. The task row must show
        // that text with an @ prefix.
        Cursor links = resolver().query(GtdItemListDetailsContract.gtdItemListDetailsUri,
                new String[] { "value" }, "gtditem_id=?", new String[] { String.valueOf(id) }, null);
        assertTrue(links.moveToFirst());
        assertEquals("home", links.getString(0));
        links.close();
        assertEquals("@home", shown(activity.getWindow().getDecorView(), R.id.gtd_context, "@home"));

        activity.findViewById(R.id.gtd_repeat_row).performClick();
        View repeat = dialogView(activity, "repeatdetaildialog");
        // The repeat editor opens two nested dialogs, a period type list and a number picker, that
        // feed the repeat dialog. Nothing is stored until the repeat dialog's own positive button.
        // Weeks with a count of 2 must store repeat_period_type 3 and show Every 2 weeks.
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
        // Picking 1 hour must store reminder_id 231 and show 1 hour before.
        clickListRow(dialogView(activity, "simpleListsdialog"), "1 hour");
        assertEquals("231", column(id, "reminder_id"));
        assertEquals("1 hour before", shown(activity.getWindow().getDecorView(), R.id.gtd_reminder, "1 hour before"));
    }

    @Test
    public void contextTicksSurviveScrollingThePicker() {
        // %02d pads to two digits, giving ctx 01 to ctx 25, enough rows that the picker has to
        // scroll.
        for (int i = 1; i <= 25; i++) {
            addContext(String.format("ctx %02d", i));
        }
        long id = addTask("Sort the shed", 2);
        GTDItemDetailActivity activity = open(id);
        activity.findViewById(R.id.gtd_context_row).performClick();
        View options = dialogView(activity, "optionsdialog");
        clickListRow(options, "ctx 01");
        clickListRow(options, "ctx 02");
        // Scrolled to the end and back, the ticked rows are drawn again.
        scrollToEndAndBack(options);
        options.findViewById(R.id.buttonPositive).performClick();
        idle();
        Cursor links = resolver().query(GtdItemListDetailsContract.gtdItemListDetailsUri,
                new String[] { "value" }, "gtditem_id=?", new String[] { String.valueOf(id) }, "value");
        // Exactly the two ticked contexts must be linked after the scroll, none lost and none
        // added.
        assertEquals(2, links.getCount());
        links.close();
    }

    @Test
    public void quickDueDateSetsTheDateAndLeavesTheReminder() {
        long id = addTask("Pay rent", 2);
        GTDItemDetailActivity activity = open(id);
        // Tomorrow is chosen from the calendar dialog's date list and confirmed with the
        // calendar's own positive button. The stored due_date must equal
        // DateHelper.getDateForOffset(1) as a string, and reminder_id must then read 226.
        activity.findViewById(R.id.gtd_due_row).performClick();
        View calendar = dialogView(activity, "calendardialog");
        calendar.findViewById(R.id.gtd_date_row).performClick();
        clickListRow(dialogView(activity, "simpleListsdialog"), "Tomorrow");
        calendar.findViewById(R.id.buttonPositive).performClick();
        idle();
        assertEquals(String.valueOf(DateHelper.getDateForOffset(1)), column(id, "due_date"));
        assertEquals("226", column(id, "reminder_id"));
        // The expected row text is built with the same DateHelper calls rather than written out,
        // so it matches whatever day the test runs on.
        String tomorrow = DateHelper.formatDate(activity, new Date(DateHelper.getDateForOffset(1)));
        assertEquals(tomorrow, shown(activity.getWindow().getDecorView(), R.id.gtd_due, tomorrow));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void calendarNextButtonStaysInsideTheViewOnDenseScreens() {
        // Runs at xxhdpi, where density-scaled sizes grow. The view is measured and laid out at
        // exactly 480 by 480 pixels and drawn once onto a bitmap of that size. After that, the
        // next button's right edge, nextButtonX plus nextButtonWidth, must not pass 480.
        CalendarView calendar = new CalendarView(RuntimeEnvironment.getApplication());
        int size = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        calendar.measure(size, size);
        calendar.layout(0, 0, 480, 480);
        calendar.draw(new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888)));
        assertTrue(calendar.nextButtonX + calendar.nextButtonWidth <= 480);
    }

    @Test
    public void completeIsSavedAndDeleteAfterConfirmRemovesTheRow() {
        long id = addTask("Water plants", 2);
        GTDItemDetailActivity activity = open(id);
        ((CheckBox) activity.findViewById(R.id.check_item_compelted)).setChecked(true);
        // With the completed box ticked, saving through menu item 0 must store completed as 1.
        shadowOf(activity).clickMenuItem(0);
        assertEquals("1", column(id, "completed"));

        long other = addTask("Old task", 2);
        activity = open(other);
        // Menu item 1 only asks for confirmation in an AlertDialog. The row must be gone only
        // after that dialog's positive button and an idle.
        shadowOf(activity).clickMenuItem(1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, count(other));
    }

    @Test
    public void rowChangedElsewhereIsShownAgain() {
        long id = addTask("Fix bike", 2);
        GTDItemDetailActivity activity = open(id);
        // The notes change goes straight through the resolver, not through the screen, yet the
        // notes row must come to show it.
        ContentValues values = new ContentValues();
        values.put("notes", "new tyre");
        resolver().update(GtdItemsContract.buildItemUri(String.valueOf(id)), values, null, null);
        // On a device the gtditems notification reaches the loader's URI below it; Robolectric
        // passes on only the loader's own URI.
        resolver().notifyChange(GtdItemsContract.singleItemUri, null);
        assertEquals("new tyre", shown(activity.getWindow().getDecorView(), R.id.gtd_notes, "new tyre"));
    }

    @Test
    public void projectEditedFromItsViewReturnsToThatProject() {
        // The project is a task in list 5. With projectviewkey 1, saving through menu item 0 must
        // start ProjectListActivity carrying the project's id as midkey.
        long project = addTask("Move house", 5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GTDItemDetailActivity.class);
        intent.putExtra("midkey", project);
        intent.putExtra("listkey", 2L);
        intent.putExtra("projectviewkey", 1);
        GTDItemDetailActivity activity =
                Robolectric.buildActivity(GTDItemDetailActivity.class, intent).setup().get();
        // Waiting until the name shows Move house makes the save act on the loaded row.
        shown(activity.getWindow().getDecorView(), R.id.gtd_item_name_edit, "Move house");
        shadowOf(activity).clickMenuItem(0);
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProjectListActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(project, back.getLongExtra("midkey", 0));
    }

    @Test
    public void whenBarCollapsesAndExpandsTheSection() {
        GTDItemDetailActivity activity = open(addTask("Plan trip", 2));
        View group = activity.findViewById(R.id.when_group);
        // Each click toggles when_group. idleFor then advances the main looper's clock by one
        // second and runs what falls due, so the collapse or expand has finished before its
        // visibility is checked.
        activity.findViewById(R.id.when_bar).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, group.getVisibility());
        activity.findViewById(R.id.when_bar).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, group.getVisibility());
    }
}
