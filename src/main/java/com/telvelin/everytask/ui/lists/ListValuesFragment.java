/*
 * Lists and edits the values of one value type, such as contexts or tags, whose type id comes from
 * the "listTypeKey" argument. A CursorLoader with id 0 reads the values of that type sorted by
 * value. addValue inserts the trimmed input and notifies the filter URI, and onRefresh restarts
 * the loader. A tap opens NotesEditDialog for a value, unless a selection action mode is active;
 * then it toggles the position in selectedItems.
 */
package com.telvelin.everytask.ui.lists;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.telvelin.everytask.R;
import com.telvelin.everytask.callbacks.RefreshListener;
import com.telvelin.everytask.provider.FilterListItemsContract;
import com.telvelin.everytask.provider.ListItemsContract;
import com.telvelin.everytask.ui.dialogs.NotesEditDialog;

public class ListValuesFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks, RefreshListener {
	private ImageButton addButton;
	private EditText inputField;
	private TextView titleView;
	ListItemsAdapter adapter;
	private ListView listView;
	private int listType;
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// The type id from the arguments is the only selection argument, so the list shows values
		// of a single type.
		final String[] args_array = { String.valueOf(getArguments().getInt("listTypeKey")) };
		return new CursorLoader(getActivity(), FilterListItemsContract.filterListItemsUri, ItemValueColumns.columns, "item_type_id=?", args_array, "value ASC ");
	}
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onValuesLoaded(loader,(Cursor) data);
	}
	@Override
	public void onLoaderReset(Loader loader) {
		adapter.swapCursor(null);
	}
	public void onValuesLoaded(Loader loader, Cursor data) {
		adapter.swapCursor(data);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	final void addValue() {
		// Blank or whitespace-only input is ignored and leaves the field unchanged.
		if (inputField.getText().toString().trim().length() >= 1) {
			final ContentValues listItem = new ContentValues();
			final int itemTypeId = getArguments().getInt("listTypeKey");
			listItem.put("value", inputField.getText().toString().trim());
			listItem.put("item_type_id", itemTypeId);
			getActivity().getContentResolver().insert(ListItemsContract.listItemsUri, listItem);
			// The insert goes to the list-items URI while the loader queries the filter URI, so
			// that URI is notified explicitly for its observers.
			getActivity().getContentResolver().notifyChange(FilterListItemsContract.filterListItemsUri, null);
 		   inputField.setText("");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.list_items_view, container, false /* attachToRoot */);
		inputField = (EditText) view.findViewById(R.id.gtd_list_item_edit);
		titleView=(TextView) view.findViewById(R.id.list_title);
		addButton = (ImageButton) view.findViewById(R.id.add_item_button);
		addButton.setOnClickListener(new AddButtonClickListener(this));
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = getListView();
		listView.setItemsCanFocus(false);
		// The empty view is found in the activity's layout, not in this fragment's layout.
		listView.setEmptyView(getActivity().findViewById(R.id.main_list_empty));
		adapter = new ListItemsAdapter(this, getActivity(), null, 0);
		listView.setAdapter(adapter);
		registerLongClickListener();
		getLoaderManager().initLoader(0, getArguments(), this);
		listType=getArguments().getInt("listTypeKey");
		// Types 2 and 4 set the title and are remapped to 206 and 208, the codes
		// GtdItemListFragment's getSortOrder uses for list-value sorts. Other types keep their raw
		// id, and the title stays unset.
		switch(listType){
		case 2:
			titleView.setText(getActivity().getString(R.string.context_label));
			listType = 206;
			break;
		case 4:
			titleView.setText(getActivity().getString(R.string.tags_label));
			listType = 208;
			break;
		}
	}
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		final Cursor c = (Cursor) adapter.getItem(position);
		final long valueId = c.getLong(0);
		if (actionMode != null) {
			// if already selected
			if (selectedItems.get(position) > 0) {
				selectedItems.put(position, 0);
			} else {
				selectedItems.put(position, (int) valueId);
			}
			adapter.notifyDataSetChanged();
			actionMode.invalidate();
		} else {
			// listType here is the code as remapped in onActivityCreated.
			NotesEditDialog.show( getFragmentManager(), valueId,listType);
		}
	}
	/**
	 * Non-null while the selection action mode runs; the click handler reads selectedItems only in
	 * that state.
	 */
	ActionMode actionMode;
	SparseIntArray selectedItems;
	private void registerLongClickListener() {
		getListView().setOnItemLongClickListener(new ListValuesLongClickListener(this));
	}
	@Override
	public void onRefresh() {
		getLoaderManager().restartLoader(0, getArguments(), this);
	}
	final void clearSelection() {
		selectedItems.clear();
		adapter.setSelectedPositions(selectedItems);
		adapter.notifyDataSetChanged();
	}
}
