/*
 * Robolectric tests driven through the list screens' menu items and the dialogs they open.
 * Contexts and tasks are inserted through the provider; a filter choice is checked both in the
 * filter list items table and in the summary dialog's text, and a sort choice both in the field
 * GtdItemListFragment stores and in the first title the list draws. The shared helpers wait on the
 * main looper, since loaders deliver on other threads.
 */
package com.telvelin.everytask.ui;

import static com.telvelin.everytask.TestSupport.addContext;
import static com.telvelin.everytask.TestSupport.addTask;
import static com.telvelin.everytask.TestSupport.clickListRow;
import static com.telvelin.everytask.TestSupport.dialogView;
import static com.telvelin.everytask.TestSupport.idle;
import static com.telvelin.everytask.TestSupport.scrollToEndAndBack;
import static com.telvelin.everytask.TestSupport.insertTask;
import static com.telvelin.everytask.TestSupport.shown;
import static com.telvelin.everytask.TestSupport.taskValues;
import static com.telvelin.everytask.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.telvelin.everytask.R;
import com.telvelin.everytask.provider.FilterItemsContract;
import com.telvelin.everytask.provider.FilterListItemsContract;
import com.telvelin.everytask.ui.lists.GtdItemListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Filter (FilterSummaryDialog + ListDialog) and Sort (SortListDialog) from the list screens.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterSortTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();


    /**
     * Values of the filter list items that have a filter item, sorted and joined with single
     * spaces, e.g. "home work 39".
     */
    private String filteredValues() {
        Cursor c = resolver.query(FilterListItemsContract.filterListItemsUri, new String[] { "value" },
                "filter_item_id IS NOT NULL", null, "value");
        StringBuilder values = new StringBuilder();
        while (c.moveToNext()) values.append(c.getString(0)).append(' ');
        c.close();
        // trim drops the trailing space, leaving "" when nothing is filtered.
        return values.toString().trim();
    }

    private ProjectListActivity openProject() {
        // A task in list 5 for the project screen to open on.
        long project = addTask("Move house", 5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectListActivity.class);
        intent.putExtra("midkey", project);
        return Robolectric.buildActivity(ProjectListActivity.class, intent).setup().get();
    }

    /** Filter (menu item 0) -> Contexts -> ticks home -> OK; returns the open summary. */
    private View pickHomeInTheFilter(FragmentActivity activity) {
        shadowOf(activity).clickMenuItem(0);
        // dialogView waits until the dialog's fragment has been added.
        View summary = dialogView(activity, "filtersummarydialog");
        summary.findViewById(R.id.context_filter_row).performClick();
        View picker = dialogView(activity, "listsdialog");
        clickListRow(picker, "home");
        // OK stores the choice; idle lets it reach the summary.
        picker.findViewById(R.id.buttonPositive).performClick();
        idle();
        return summary;
    }

    @Test
    public void contextPickedInTheFilterIsStoredAndShown() {
        addContext("home");
        View summary = pickHomeInTheFilter(openProject());
        // Stored: home is the one filtered value.
        assertEquals("home", filteredValues());
        // shown waits for the summary to refresh; it shows the context with an @ prefix.
        assertEquals("@home", shown(summary, R.id.filter_contexts, "@home"));
    }

    @Test
    public void singleListScreenPassesTheRefreshToItsFilterSummary() {
        addContext("home");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GTDSingleListItemsActivity.class);
        intent.putExtra("listkey", -1);
        View summary = pickHomeInTheFilter(
                Robolectric.buildActivity(GTDSingleListItemsActivity.class, intent).setup().get());
        // The summary must refresh on this screen too, not only on the project screen.
        assertEquals("@home", shown(summary, R.id.filter_contexts, "@home"));
    }

    @Test
    public void filtersOnRowsNeverDrawnSurviveOk() {
        addContext("home");
        long last = 0;
        // Thirty more contexts, work 10 to work 39, so the picker has rows far past what it draws.
        for (int i = 10; i < 40; i++) {
            last = addContext("work " + i);
        }
        ContentValues filter = new ContentValues();
        filter.put("list_item_id", last);
        // A filter saved before the screen opens, on work 39, the last context added.
        resolver.insert(FilterItemsContract.filterItemsUri, filter);
        ProjectListActivity activity = openProject();
        shadowOf(activity).clickMenuItem(0);
        dialogView(activity, "filtersummarydialog").findViewById(R.id.context_filter_row).performClick();
        View picker = dialogView(activity, "listsdialog");
        clickListRow(picker, "home");
        picker.findViewById(R.id.buttonPositive).performClick();
        idle();
        // Ticking home must keep work 39, whose row was never drawn, so both end up filtered.
        assertEquals("home work 39", filteredValues());
    }

    @Test
    public void filterTickSurvivesScrollingThePicker() {
        for (int i = 10; i < 40; i++) {
            addContext("work " + i);
        }
        ProjectListActivity activity = openProject();
        shadowOf(activity).clickMenuItem(0);
        dialogView(activity, "filtersummarydialog").findViewById(R.id.context_filter_row).performClick();
        View picker = dialogView(activity, "listsdialog");
        clickListRow(picker, "work 10");
        // Scrolled to the end and back, the ticked row is drawn again.
        scrollToEndAndBack(picker);
        picker.findViewById(R.id.buttonPositive).performClick();
        idle();
        // Only the tick is stored; nothing else was filtered beforehand.
        assertEquals("work 10", filteredValues());
    }

    private String firstTitle(GTDSingleListItemsActivity activity, String expected) {
        android.widget.ListView list = ((GtdItemListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_gtdlist)).getListView();
        // until idles the looper and retries until the first title is the expected one, so list
        // loading has finished.
        until(() -> expected.equals(firstTitle(list)));
        return firstTitle(list);
    }

    private String firstTitle(android.widget.ListView list) {
        // A 480 by 800 layout makes the list create child rows that can be read.
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.gtd_list_item_name);
            // The first child with a visible name; rows with no such view or a hidden one are
            // skipped, and null means none.
            if (name != null && name.getVisibility() == View.VISIBLE) return name.getText().toString();
        }
        return null;
    }

    @Test
    public void sortChoiceIsSavedAndTheListFollows() {
        String[] titles = { "Zebra", "Apple" };
        for (int i = 0; i < titles.length; i++) {
            ContentValues values = taskValues(titles[i], 2);
            // Zebra is due in one day (86400000 ms) and Apple in two; Zebra, first both by due
            // date and by insertion, heads the list until a title sort.
            values.put("due_date", System.currentTimeMillis() + (i + 1) * 86400000L);
            insertTask(values);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GTDSingleListItemsActivity.class);
        intent.putExtra("listkey", 2);
        GTDSingleListItemsActivity activity =
                Robolectric.buildActivity(GTDSingleListItemsActivity.class, intent).setup().get();
        assertEquals("Zebra", firstTitle(activity, "Zebra"));
        // Menu item 6 opens the sort dialog.
        shadowOf(activity).clickMenuItem(6);
        clickListRow(dialogView(activity, "sortlistsdialog"), "Title");
        // The Title choice is saved for list 2 as 201.
        assertEquals(201, GtdItemListFragment.getSortField(2, activity));
        // After the sort Apple comes first, once the reloaded list shows it.
        assertEquals("Apple", firstTitle(activity, "Apple"));
    }
}
