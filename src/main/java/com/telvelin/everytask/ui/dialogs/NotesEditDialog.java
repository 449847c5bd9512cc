/*
 * Edits one text field and saves it through a content provider; the field is chosen by a numeric
 * type key. Keys 1, 209 and 211 address an item's notes, waiting_for and outcomes columns. Keys
 * 206 and 208 address the value of a context or tag list entry. The loader fills the text box from
 * the matching row. The save button calls saveNotes, then the host's refresh, then dismisses.
 */
package com.telvelin.everytask.ui.dialogs;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvelin.everytask.R;
import com.telvelin.everytask.callbacks.RefreshListener;
import com.telvelin.everytask.provider.FilterListItemsContract;
import com.telvelin.everytask.provider.GtdItemsContract;
import com.telvelin.everytask.provider.ListItemsContract;

public class NotesEditDialog extends DialogFragment implements LoaderCallbacks<Cursor> {
    
    private EditText notesInput;
    RefreshListener listener;

    /**
     * "midkey" is the row id on both the item and the list-entry paths; "itemTypeKey" drives the
     * title, the load and the save.
     */
    public static NotesEditDialog newInstance(long dataKey, int itemTypeKey) {
        final NotesEditDialog frag = new NotesEditDialog();
        Bundle args = new Bundle();
        args.putLong("midkey", dataKey);
        args.putInt("itemTypeKey", itemTypeKey);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.GTDAppTheme_Dialog);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement RefreshListener because SaveNotesListener calls onRefresh
            // after each save.
            listener = (RefreshListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement EditDialogListener");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedState) {
        View v = inflater.inflate(R.layout.item_notes_edit_dialog, container, true);
        notesInput = (EditText) v.findViewById(R.id.notes);
        TextView textTitle = (TextView) v.findViewById(R.id.title);

        Button back = (Button) v.findViewById(R.id.buttonNegative);
        back.setText(android.R.string.cancel);
        back.setOnClickListener(new CancelNotesListener(this));

        Button save = (Button) v.findViewById(R.id.buttonPositive);
        save.setText(android.R.string.ok);
        save.setOnClickListener(new SaveNotesListener(this));

        // Only 206, 208 and 209 set a title; keys 1 and 211 keep the layout's title text.
        switch (getArguments().getInt("itemTypeKey")) {
            case 206:
                textTitle.setText(getActivity().getString(R.string.context_label));
                break;
            case 208:
                textTitle.setText(getActivity().getString(R.string.tags_label));
                break;
            case 209:
                textTitle.setText(getActivity().getString(R.string.waiting_label));
                break;
        }
        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedState) {
        super.onActivityCreated(savedState);
        // onCreateLoader reads its values from getArguments(), the same bundle passed here.
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        Loader<Cursor> loader = null;
        long dataKey = getArguments().getLong("midkey");
        int itemTypeKey = getArguments().getInt("itemTypeKey");
        // contexts and tags are read from the list items, everything else from the item itself
        if (itemTypeKey == 206 || itemTypeKey == 208) {
            // Example: midkey 15 selects the single list entry with _id=? and argument "15".
            loader = new CursorLoader(getActivity(), FilterListItemsContract.filterListItemsUri,
                    ItemValueProjection.projection, "_id=?",
                    new String[] { String.valueOf(dataKey) }, null);
        } else {
            // The item branch uses ItemTextFieldsProjection: index 0 notes, 1 waiting_for, 2 outcomes.
            loader = new CursorLoader(getActivity(), GtdItemsContract.buildItemUri(String.valueOf(dataKey)),
                    ItemTextFieldsProjection.projection, null, null, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        populateNotes(loader, data);
    }

    public void populateNotes(final Loader<Cursor> loader, final Cursor data) {
        // An empty cursor or a type key outside the switch leaves the text box as inflated.
        if (data.moveToFirst()) {
            switch (getArguments().getInt("itemTypeKey")) {
                case 1:
                    // Index 0 is notes in ItemTextFieldsProjection.
                    notesInput.setText(data.getString(0));
                    break;
                case 206:
                    // For 206 and 208 the cursor uses ItemValueProjection, where index 2 is value.
                    notesInput.setText(data.getString(2));
                    break;
                case 208:
                    notesInput.setText(data.getString(2));
                    break;
                case 209:
                    // Index 1 is waiting_for in ItemTextFieldsProjection.
                    notesInput.setText(data.getString(1));
                    break;
                case 211:
                    // Index 2 is outcomes in ItemTextFieldsProjection.
                    notesInput.setText(data.getString(2));
                    break;

            }
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
    }

    /**
     * Maps the type key to one column and one target URI, then runs a single update keyed by _id
     * equal to midkey.
     */
    final void saveNotes() {
        Uri contentUri = null;
        final ContentValues values = new ContentValues();
        long dataKey = getArguments().getLong("midkey");
        int itemTypeKey = getArguments().getInt("itemTypeKey");
        switch (itemTypeKey) {
            // Item text fields are stored untrimmed, and empty text clears the column.
            case 1:
                values.put("notes", notesInput.getText().toString());
                contentUri = GtdItemsContract.buildItemUri(String.valueOf(dataKey));
                break;
            case 206:
                // Blank input for a context or tag returns before any update, so the entry keeps
                // its old value; "   " trims to length 0. The caller still refreshes and dismisses
                // afterwards.
                if (notesInput.getText().toString().trim().length() < 1) {
                    return;
                }
                values.put("value", notesInput.getText().toString().trim());
                contentUri = ListItemsContract.listItemsUri;
                break;
            case 208:
                if (notesInput.getText().toString().trim().length() < 1) {
                    return;
                }
                values.put("value", notesInput.getText().toString().trim());
                contentUri = ListItemsContract.listItemsUri;
                break;
            case 209:
                values.put("waiting_for", notesInput.getText().toString());
                contentUri = GtdItemsContract.buildItemUri(String.valueOf(dataKey));
                break;
            case 211:
                values.put("outcomes", notesInput.getText().toString());
                contentUri = GtdItemsContract.buildItemUri(String.valueOf(dataKey));
                break;
        }
        
        // The same _id selection is used for both the per-item URI and the shared list-items URI.
        getActivity().getContentResolver().update(contentUri, values,
                "_id=?",
                new String[] { String.valueOf(dataKey) });
    }

    /**
     * Replaces any open "notesdialog" fragment in one transaction and puts that transaction on the
     * back stack.
     */
    public static void show(FragmentManager manager, long dataKey, int itemTypeKey) {
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag("notesdialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = newInstance(dataKey, itemTypeKey);
        newFragment.show(ft, "notesdialog");
    }
}
