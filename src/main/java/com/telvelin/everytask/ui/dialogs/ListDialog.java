/*
 * Shows the list entries of one item type in a frameless dialog where the user checks rows. A
 * static show call builds the fragment with the type key in its arguments. onCreateView wires the
 * buttons and title, and onActivityCreated attaches an empty adapter and starts a loader. The
 * loader queries entries of that type sorted by value, and each finished cursor is swapped into
 * the adapter. Row taps toggle a checkable view and record the new state in the adapter by
 * position.
 */
package com.telvelin.everytask.ui.dialogs;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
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

public class ListDialog extends SherlockDialogFragment implements LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    
    /**
     * Built in onActivityCreated; it receives each cursor the loader delivers and the per-position
     * checked flags set in onItemClick.
     */
    FilterCheckableCursorAdapter adapter;
    private ListView list;
    RefreshListener listener;

    /**
     * The "itemtype" argument picks both the dialog title and the loader filter; "itemid" is
     * stored alongside it.
     */
    public static ListDialog newInstance(String itemId, int itemTypeKey) {
        final ListDialog frag = new ListDialog();
        Bundle args = new Bundle();
        args.putString("itemid", itemId);
        args.putInt("itemtype", itemTypeKey);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
        // No frame, so the inflated layout supplies its own title and buttons.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.GTDAppTheme_Dialog);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement RefreshListener; any other host makes attaching
            // fail with a ClassCastException.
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
        back.setOnClickListener(new ItemPickerDismissListener(this));

        Button save = (Button) v.findViewById(R.id.buttonPositive);
        save.setText(android.R.string.ok);
        save.setOnClickListener(new ItemPickerApplyListener(this));
          
        list = (ListView) v.findViewById(R.id.list);
        list.setOnItemClickListener(this);

        TextView titleText = (TextView) v.findViewById(R.id.dialog_title);
        // Only type keys 2 and 4 set a title here; any other key keeps whatever the layout shows.
        switch (getArguments().getInt("itemtype")) {
            case 2:
                titleText.setText(getActivity().getString(R.string.context_label));
                break;
            case 4:
                titleText.setText(getActivity().getString(R.string.tags_label));
                break;
        }
        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedState) {
        super.onActivityCreated(savedState);
        // The adapter starts without a cursor, so the list is empty until onLoadFinished swaps one
        // in; the list view must already exist from onCreateView.
        adapter = new FilterCheckableCursorAdapter(this, getActivity(), null, 0);
        list.setAdapter(adapter);
        // Passes the fragment arguments as the loader bundle, which is where onCreateLoader reads
        // the type key.
        getLoaderManager().initLoader(0, getArguments(), this);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onItemClick(final AdapterView<?> listView, final View view, final int position, final long rowId) {
        // Toggles the row's checkable text view and copies the resulting state into the adapter
        // under the row position.
        final Checkable checkedText = (Checkable) view.findViewById(android.R.id.text1);
        checkedText.toggle();
        adapter.setItemChecked(position, checkedText.isChecked());
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Example: type key 4 becomes the selection item_type_id=? with argument "4", and rows
        // come back ordered by value.
        final String filterString = String.valueOf(args.getInt("itemtype"));
        return new CursorLoader(getActivity(), FilterListItemsContract.filterListItemsUri, ItemColumns.columns,
                "item_type_id=?", new String[] { filterString },
                "value");
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Drops the adapter's cursor so it no longer reads from one the loader is releasing.
        adapter.swapCursor(null);
    }

    public void swapItems(final Loader<Cursor> loader, final Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        swapItems(loader, cursor);
    }

    /**
     * Removes any earlier "listsdialog" fragment in the same transaction, adds it to the back
     * stack, and opens a new dialog with an empty item id.
     */
    public static void show(int itemTypeKey, FragmentManager manager) {
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag("listsdialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = newInstance("", itemTypeKey);
        newFragment.show(ft, "listsdialog");
    }
}
