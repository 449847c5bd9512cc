/*
 * Runs as a frameless dialog fragment opened through showOptions. On creation it reads the task's
 * existing links into selectedItemIds, then a CursorLoader fills the adapter with every list value
 * of the type, and row clicks record check changes by position. saveSelection combines the two:
 * each row's recorded state wins, rows with none fall back to whether the task was linked at
 * opening, and all links of the type are rewritten.
 */
package com.telvelin.everytask.ui.dialogs;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.telvelin.everytask.R;
import com.telvelin.everytask.callbacks.RefreshListener;
import com.telvelin.everytask.provider.FilterListItemsContract;
import com.telvelin.everytask.provider.GtdItemListContract;
import com.telvelin.everytask.provider.GtdItemListDetailsContract;
import com.telvelin.everytask.provider.GtdItemsContract;

import java.util.ArrayList;

/**
 * Multi-select of one task's contexts (itemtype 2) or tags (itemtype 4). Shows the list values of
 * that type sorted by value, checked where the task already links them, and OK saves the checked
 * rows as the task's GTDItemProperty links of that type.
 */
public class OptionDialog extends SherlockDialogFragment implements LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    protected CheckableCursorAdapter adapter;
    /**
     * Set once in onCreate from the arguments; it picks the title, the edit button's target and
     * the type used by every query and by the delete in saveSelection. Types other than 2 and 4
     * keep the layout's own title and edit button.
     */
    protected int itemType;
    /**
     * The list item ids selected when the dialog opened.
     */
    protected ArrayList<String> selectedItemIds;
    /**
     * Assigned in onAttach, so attaching to an activity that is not a RefreshListener throws a
     * ClassCastException straight away.
     */
    RefreshListener listener;
    private ListView list;

    public static OptionDialog newInstance(long itemId, int itemType) {
        final OptionDialog frag = new OptionDialog();
        Bundle args = new Bundle();
        // Kept as a string because each query, delete and insert here uses it directly as a
        // selection argument or column value.
        args.putString("itemid", String.valueOf(itemId));
        args.putInt("itemtype", itemType);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.GTDAppTheme_Dialog);
        itemType = getArguments().getInt("itemtype");
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            listener = (RefreshListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement EditDialogListener");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedState) {
        View v = inflater.inflate(R.layout.list_dialog, container, false);

        Button back = (Button) v.findViewById(R.id.buttonNegative);
        back.setText(android.R.string.cancel);
        back.setOnClickListener(new OptionDismissListener(this));

        Button save = (Button) v.findViewById(R.id.buttonPositive);
        save.setText(android.R.string.ok);
        save.setOnClickListener(new OptionOkListener(this));

        list = (ListView) v.findViewById(R.id.list);
        list.setOnItemClickListener(this);

        TextView titleText = (TextView) v.findViewById(R.id.dialog_title);
        View editButton = v.findViewById(R.id.list_dialog_edit);
        switch (itemType) {
            case 2:
                titleText.setText(getActivity().getString(R.string.context_label));
                editButton.setVisibility(View.VISIBLE);
                editButton.setOnClickListener(new EditContextsClickListener(this));
                break;
            case 4:
                titleText.setText(getActivity().getString(R.string.tags_label));
                editButton.setVisibility(View.VISIBLE);
                editButton.setOnClickListener(new EditTagsClickListener(this));
                break;
        }
        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedState) {
        super.onActivityCreated(savedState);
        // Must run before the loader starts, so selectedItemIds is filled before any loaded row
        // can be shown or saved.
        loadItems();
        // The adapter starts without a cursor and shows rows only once onLoadFinished swaps one
        // in.
        adapter = new CheckableCursorAdapter(this, getActivity(), null, 0);
        list.setAdapter(adapter);
        // initLoader reuses an existing loader with id 0, e.g. after a configuration change,
        // instead of querying again.
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public void onItemClick(final AdapterView<?> listView, final View view, final int position, final long rowId) {
        final Checkable checkedText = (Checkable) view.findViewById(android.R.id.text1);
        // The view is toggled first and its new state handed to the adapter by position, where
        // saveSelection reads it back.
        checkedText.toggle();
        adapter.setChecked(position, checkedText.isChecked());
    }

    public boolean isItemSelected(String itemId) {
        // Ids compare as strings, e.g. "12" from the cursor matches only "12".
        return selectedItemIds.contains(itemId);
    }

    /**
     * Reads the task's current links of this type.
     */
    protected void loadItems() {
        selectedItemIds = new ArrayList<String>();
        Cursor cursor = getActivity().getContentResolver().query(
                GtdItemListDetailsContract.gtdItemListDetailsUri, ListItemColumns.LIST_ITEM_PROJECTION,
                "gtditem_id=? AND item_type_id=?",
                new String[] { getArguments().getString("itemid"), String.valueOf(itemType) }, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 of the projection is taken as the list item id; a null cursor leaves
                // the list empty, so no row counts as linked at opening.
                selectedItemIds.add(cursor.getString(0));
            }
            cursor.close();
        }
    }

    /**
     * Replaces the task's links of this type with the checked rows; rows never drawn keep their
     * first state.
     */
    protected void saveSelection() {
        String itemId = getArguments().getString("itemid");
        // Removes only links whose list item has this type, so editing contexts leaves the task's
        // tags intact; the loop below then inserts one link per checked row.
        getActivity().getContentResolver().delete(GtdItemListContract.gtdItemListUri,
                "gtditem_id=? AND list_item_id IN (SELECT _id FROM ListItems WHERE item_type_id=?)",
                new String[] { itemId, String.valueOf(itemType) });

        SparseBooleanArray checked = adapter.getCheckedItems();
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor crs = (Cursor) adapter.getItem(i);
            String listItemId = crs.getString(0);
            // Recorded state wins, else the state at opening: e.g. row 3 with id "12", linked
            // before and never touched, is inserted again, while a row 3 the user unchecked is
            // not.
            if (checked.get(i, isItemSelected(listItemId))) {
                ContentValues values = new ContentValues();
                values.put("gtditem_id", itemId);
                values.put("list_item_id", listItemId);
                getActivity().getContentResolver().insert(GtdItemListContract.gtdItemListUri, values);
            }
        }
        // The inserts went to the GtdItemList uri; this notifies observers of the tasks uri as
        // well, so views over tasks reload.
        getActivity().getContentResolver().notifyChange(GtdItemsContract.gtdItemsUri, null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Loads every list value of the type, not only the task's, sorted by value; saveSelection
        // reads column 0 of each row as the list item id.
        return new CursorLoader(getActivity(), FilterListItemsContract.filterListItemsUri,
                FilterItemColumns.FILTER_ITEM_PROJECTION, "item_type_id=?",
                new String[] { String.valueOf(itemType) }, "value");
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Drops the adapter's cursor before the loader closes it.
        adapter.swapCursor(null);
    }

    /**
     * Replaces any dialog already shown under "optionsdialog" and puts the new one on the back
     * stack.
     */
    public static void showOptions(long itemId, int itemType, FragmentManager manager) {
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag("optionsdialog");
        // An open options dialog is removed in the same transaction, so two never stack under the
        // tag.
        if (prev != null) {
            ft.remove(prev);
        }
        // show commits this transaction, so back pops the entry and removes the dialog.
        ft.addToBackStack(null);

        DialogFragment newFragment = newInstance(itemId, itemType);
        newFragment.show(ft, "optionsdialog");
    }
}
