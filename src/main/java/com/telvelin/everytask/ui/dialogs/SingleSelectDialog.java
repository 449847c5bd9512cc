/*
 * Shows a list of choices loaded through a CursorLoader and, when one is tapped, writes that
 * choice into one column of one or several task rows through the content resolver. The integer
 * stored under "listkey" drives everything: it picks the dialog title, the loader id and hence the
 * query, and the column that gets written. Control runs from show or showForItems to onCreateView,
 * then onActivityCreated, which creates the adapter and starts the loader; onLoadFinished hands
 * the cursor to SingleSelectAdapter; onItemClick reads the tapped row and calls applySelection,
 * which updates rows, notifies observers and dismisses. The hosting activity must implement
 * RefreshListener.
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
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.telvelin.everytask.R;
import com.telvelin.everytask.callbacks.RefreshListener;
import com.telvelin.everytask.provider.FilterListItemsContract;
import com.telvelin.everytask.provider.GtdItemsContract;
import com.telvelin.everytask.ui.ProjectListActivity;
import com.telvelin.everytask.util.TaskHelper;
import com.telvelin.everytask.util.TaskManager;

public class SingleSelectDialog extends SherlockDialogFragment implements
		LoaderCallbacks<Cursor>, OnItemClickListener {
	/**
	 * Id string of the checked row, package-private because SingleSelectAdapter compares each
	 * row's column 0 against it; starts as "detailkey" and becomes the tapped id.
	 */
	String selectedKey;
	/**
	 * Column 1 of the tapped row, set in onItemClick for subclasses such as TargetSelectDialog.
	 */
	protected String selectedTitle;
	/**
	 * The "midkey" argument narrowed to int in onItemClick, for subclasses to read in
	 * applySelection.
	 */
	protected int midKey;
	/**
	 * Hosting activity, told to refresh only after a single-item update.
	 */
	private RefreshListener listener;
	private ListView listView;
	protected SingleSelectAdapter adapter;


	public SingleSelectDialog() {
	}

	/**
	 * listKey is stored as "listkey" (the kind of list) and selectedKey as "detailkey" (the key
	 * checked at first).
	 */
	public static SingleSelectDialog newInstance(long gtdItemId, int listKey,
			int selectedKey) {
		SingleSelectDialog f = new SingleSelectDialog();
		Bundle args = new Bundle();
		args.putLong("midkey", gtdItemId);
		args.putInt("listkey", listKey);
		args.putInt("detailkey", selectedKey);

		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.GTDAppTheme_Dialog);
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		try {
			listener = (RefreshListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement EditDialogListener");
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.list_single_select_dialog,
				container, false);
		listView = (ListView) v.findViewById(R.id.list);
		TextView title = (TextView)v.findViewById(R.id.dialog_title);
		// The title follows listkey; an unlisted key leaves the title as the layout defines it.
		switch (getArguments().getInt("listkey")) {
		case 1:
			title.setText(getString(R.string.select_list_label));
			break;
		case 3:
			title.setText(getString(R.string.priority_label));
			break;
		case 6:
			title.setText(getString(R.string.project_status_label));
			break;
		case 7:
			title.setText(getString(R.string.horizon_level_label));
			break;
		case 8:
			title.setText(getString(R.string.repeat_label));
			break;
		case 9:
			title.setText(getString(R.string.reminder_label));
			break;
		case 100:
			title.setText(getString((R.string.select_project_label)));
			break;
		case 200:
			title.setText(getString(R.string.horizon_level_areas));
			break;
		default:
			break;
		}
		listView.setOnItemClickListener(this);
		return v;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter starts with no cursor and receives one when the loader finishes; it needs
		// listView from onCreateView, which has already run by this point.
		adapter = new SingleSelectAdapter(this, getActivity(), null, 0);
		
		listView.setAdapter(adapter);
		
		int listkey = getArguments().getInt("listkey");
		// The loader id equals listkey, so onCreateLoader chooses the query from the id alone.
		getLoaderManager().initLoader(listkey, getArguments(), this);
		// Stored as a string to match the adapter's comparison with column 0; a detailkey of 0, as
		// showForItems passes, checks no row unless some _id is 0.
		selectedKey = String.valueOf(getArguments().getInt("detailkey"));

	}

	@Override
	public void onStart() {
		super.onStart();

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		((Checkable) v.findViewById(android.R.id.text1)).toggle();
		// Forces a redraw so getView re-evaluates the check state of every visible row.
		adapter.notifyDataSetChanged();

		// The adapter's item is its cursor moved to this position, so column 0 is the row's _id
		// and column 1 its value or title.
		Cursor c = (Cursor) adapter.getItem(position);
		final String listKey = c.getString(0);

		selectedKey = listKey;
		selectedTitle = c.getString(1);
		// Saved before applySelection because TargetSelectDialog's override reads midKey instead
		// of the arguments.
		midKey = (int) getArguments().getLong("midkey");
		applySelection(listKey);
	}

	/**
	 * The base behaviour writes the chosen key into the task table; subclasses replace it
	 * entirely.
	 */
	protected void applySelection(String listKey) {

		ContentValues values = new ContentValues();
		String column = "";
		int selectId = getArguments().getInt("listkey");
		long masterId = getArguments().getLong("midkey");
		// Example: listkey 3 with a tapped _id of "16" writes priority_id = "16" to the item; for
		// reminders (9), reminder_time is also computed from the master item and the chosen
		// reminder id.
		switch (selectId) {
		case 1:
			column = "gtd_list_item_id";
			break;
		case 3:
			column = "priority_id";
			break;
		case 6:
			column = "project_status";
			break;
		case 7:
			column = "horizon_level";
			break;
		case 8:
			column = "repeat_id";
			break;
		case 9:
			column = "reminder_id";
			String reminderTime = TaskHelper.getReminderTimeString(masterId,
					Integer.valueOf(listKey), getActivity());
			values.put("reminder_time", reminderTime);
			break;
		case 100:
			column = "project_gtditem_id";
			break;
		case 200:
			column = "area_id";
			break;
		default:
			break;
		}
		values.put(column, listKey);

		// Present only when showForItems put it there; every listed task then gets the same
		// ContentValues, with reminder_time replaced per task for reminders.
		int[] itemsList = getArguments().getIntArray("itemslist");
		if (itemsList != null) {

			for (int i = 0; i < itemsList.length; i++) {
				long id = itemsList[i];
				String[] selectionArgs = new String[] { String.valueOf(id) };
				String selection = "_id=?";
				// Each task's reminder time follows its own due date.
				if (selectId == 9) {
					values.put("reminder_time", TaskHelper.getReminderTimeString(id,
							Integer.valueOf(listKey), getActivity()));
				}

				// The selection _id=? carries the same id that is already in the item URI.
				getActivity().getContentResolver().update(
						GtdItemsContract.buildItemUri(String.valueOf(id)),
						values, selection, selectionArgs);
			}

		} else {
			// update single item
			String[] selectionArgs = new String[] { String.valueOf(masterId) };
			String selection = "_id=?";

			getActivity().getContentResolver().update(
					GtdItemsContract.buildItemUri(String.valueOf(masterId)),
					values, selection, selectionArgs);

			// Only the single-item path calls the activity; the multi-item path gets just the
			// notifyChange below.
			listener.onRefresh();
		}

		// Starts the notification service after any reminder change, whichever update path ran.
		if (selectId == 9) {
			TaskManager.startNotificationService(getActivity());
		}
		// Static flag on ProjectListActivity, set before the change notification and dismiss.
		ProjectListActivity.showingDetails = true;
		// Notifies observers of the whole items URI, which covers both the single-item and the
		// multi-item updates.
		getActivity().getContentResolver().notifyChange(GtdItemsContract.gtdItemsUri, null);
		dismiss();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri baseUri = null;
		String[] projection = null;
		String[] selectionArgs = null;
		String selection = null;
		String sort = null;
		// Keys 1 to 9 read filter-list items whose item_type_id equals the key, through
		// ItemProjection, and only key 1 is sorted by order_col; keys 100 and 200 read projects or
		// areas without a filter, through TitleProjection, sorted by order_col.
		switch (id) {
		case 1:
			selection = "item_type_id=?";
			selectionArgs = new String[] { String.valueOf(1) };
			baseUri = FilterListItemsContract.filterListItemsUri;
			projection = ItemProjection.projection;
			sort = "order_col";
			break;

		case 3:
			selection = "item_type_id=?";
			selectionArgs = new String[] { String.valueOf(3) };
			baseUri = FilterListItemsContract.filterListItemsUri;
			projection = ItemProjection.projection;
			break;

		case 6:
			selection = "item_type_id=?";
			selectionArgs = new String[] { String.valueOf(6) };
			baseUri = FilterListItemsContract.filterListItemsUri;
			projection = ItemProjection.projection;
			break;

		case 7:
			selection = "item_type_id=?";
			selectionArgs = new String[] { String.valueOf(7) };
			baseUri = FilterListItemsContract.filterListItemsUri;
			projection = ItemProjection.projection;
			break;

		case 8:
			selection = "item_type_id=?";
			selectionArgs = new String[] { String.valueOf(8) };
			baseUri = FilterListItemsContract.filterListItemsUri;
			projection = ItemProjection.projection;
			break;

		case 9:
			selection = "item_type_id=?";
			selectionArgs = new String[] { String.valueOf(9) };
			baseUri = FilterListItemsContract.filterListItemsUri;
			projection = ItemProjection.projection;
			break;

		case 100:
			baseUri = GtdItemsContract.projectUri;
			projection = TitleProjection.projection;
			sort = "order_col";
			break;

		case 200:
			baseUri = GtdItemsContract.areasUri;
			projection = TitleProjection.projection;
			sort = "order_col";
			break;

		default:
			break;
		}

		return new CursorLoader(getActivity(), baseUri, projection, selection,
				selectionArgs, sort);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		updateCursor(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor so the adapter holds no reference to it once the loader resets.
		adapter.swapCursor(null);

	}

	/**
	 * Hands the loaded cursor to the adapter; swapCursor does not close the old cursor, so closing
	 * it stays with the loader.
	 */
	public void updateCursor(Loader<Cursor> loader, Cursor data) {

		adapter.swapCursor(data);
	}

	/**
	 * Takes selectedKey before listKey, the reverse of newInstance.
	 */
	public static void show(long gtdItemId, int selectedKey, int listKey,
			FragmentManager manager) {
		FragmentTransaction ft = manager.beginTransaction();
		// Same replace-then-back-stack pattern as NumberPickerDialog.show, under the tag
		// "listsdialog", which TargetSelectDialog also uses.
		Fragment prev = manager.findFragmentByTag("listsdialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		DialogFragment df = SingleSelectDialog.newInstance(gtdItemId, listKey,
				selectedKey);

		df.show(ft, "listsdialog");

	}

	/**
	 * Opens the dialog for several tasks at once: midkey and detailkey are 0, and the task ids
	 * come from the values of the SparseIntArray, not its keys.
	 */
	public static void showForItems(SparseIntArray values, int listKey,
			FragmentManager manager) {
		
		FragmentTransaction ft = manager.beginTransaction();
		Fragment prev = manager.findFragmentByTag("listsdialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		
		// Example: a SparseIntArray {2->41, 5->57} yields itemslist [41, 57], in ascending key
		// order.
		int[] valueArray = new int[values.size()];
		for (int i = 0; i < values.size(); i++) {
			valueArray[i] = values.valueAt(i);
		}
		
		SingleSelectDialog df = SingleSelectDialog.newInstance(0, listKey, 0);
		df.show(ft, "listsdialog");
		// Added to the same arguments Bundle after show; applySelection reads "itemslist" from it
		// when a row is tapped.
		df.getArguments().putIntArray("itemslist", valueArray);

	}

}
