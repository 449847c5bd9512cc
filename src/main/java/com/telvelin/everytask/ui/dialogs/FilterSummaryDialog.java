/*
 * Dialog that summarizes the active filters. A cursor loader reads the filter list items, and each
 * row with a non-empty filter_item_id is added to the context text or the tag text. Tapping the
 * context row or the tags row opens the picker for type 2 or type 4, Cancel and OK both just
 * dismiss, and onRefresh restarts the loader so the summary is rebuilt. onAttach requires the host
 * activity to implement RefreshListener. Building the summary also sets the list fragment's
 * refresh-on-resume flag to whether any filter is active.
 */
package com.telvelin.everytask.ui.dialogs;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.telvelin.everytask.R;
import com.telvelin.everytask.callbacks.RefreshListener;
import com.telvelin.everytask.provider.FilterListItemsContract;
import com.telvelin.everytask.ui.lists.GtdItemListFragment;

public class FilterSummaryDialog extends SherlockDialogFragment implements
		LoaderCallbacks, RefreshListener {

	private RefreshListener listener;
	private TextView contextsView;
	private TextView tagsView;
	private LinearLayout contextRow;
	private LinearLayout tagsRow;

	@Override
	@SuppressWarnings("unchecked")
	public void onLoadFinished(Loader loader, Object cursor) {
		// The raw Loader callback hands back an Object; it is the Cursor from the CursorLoader
		// built in onCreateLoader.
		updateSummary(loader, (Cursor) cursor);
	}

	public static FilterSummaryDialog newInstance() {
		FilterSummaryDialog frag = new FilterSummaryDialog();
		// An empty bundle is still set because every loader call passes getArguments() and
		// onCreateLoader calls args.getInt, which would fail on null.
		Bundle args = new Bundle();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.GTDAppTheme_Dialog);
	}

	@Override
	public void onStart() {
		// setup loader callback
		getLoaderManager().restartLoader(0, getArguments(), this);
		// Runs after initLoader in onCreateView, so each start drops that load and queries again,
		// picking up filter changes made while the dialog was hidden.
		super.onStart();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// attach to listener
		try {
			this.listener = (RefreshListener) activity;
		} catch (ClassCastException e) {
			// Rethrows with the activity's name so the failure shows which host lacks the
			// interface.
			throw new ClassCastException(activity.toString()
					+ " must implement EditDialogListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.filter_dialog, container, false);

		contextsView = (TextView) view.findViewById(R.id.filter_contexts);
		tagsView = (TextView) view.findViewById(R.id.filter_tags);

		contextRow = (LinearLayout) view.findViewById(R.id.context_filter_row);
		contextRow.setOnClickListener(new ContextRowClickListener(this));

		tagsRow = (LinearLayout) view.findViewById(R.id.tags_filter_row);
		tagsRow.setOnClickListener(new TagsRowClickListener(this));

		Button cancel = (Button) view.findViewById(R.id.buttonNegative);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new FilterSummaryCancelListener(this));

		Button ok = (Button) view.findViewById(R.id.buttonPositive);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new FilterSummaryOkListener(this));

		// With id 0 already present, initLoader reuses the existing loader and its last cursor
		// instead of starting a new query.
		getLoaderManager().initLoader(0, getArguments(), this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		args.getInt("itemtype");
		// The id is not checked; every load asks for all filter list item rows with the summary
		// columns, with no selection or sort order.
		return new CursorLoader(getActivity(),
				FilterListItemsContract.filterListItemsUri,
				ItemSummaryColumns.columns, null, null, null);
	}

	public void updateSummary(Loader loader, Cursor cursor) {
		updateSummaryText(cursor);
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	private void updateSummaryText(Cursor cursor) {
		String tags = "";
		String contexts = "";

		// A cursor can be delivered again after an earlier pass, so rewinding before the first row
		// makes the loop read every row.
		cursor.moveToPosition(-1);// reset to start of cursor

		// Cleared first so the flag ends true only if at least one row is filtered.
		GtdItemListFragment.setRefreshOnResume(false);
		while (cursor.moveToNext()) {

			int itemTypeId = cursor.getInt(ItemSummaryColumns.ITEM_TYPE_ID);
			String itemName = cursor.getString(ItemSummaryColumns.VALUE);
			boolean filterFromDb = !TextUtils.isEmpty(cursor
					.getString(ItemSummaryColumns.FILTER_ITEM_ID));

			// only add to control if the item is filtered in the database
			if (filterFromDb) {
				// a filter is active, so the list refreshes on resume
				GtdItemListFragment.setRefreshOnResume(true);
				// Rows of any type id other than 2 or 4 are skipped.
				switch (itemTypeId) {
				case 2: // context
					if (!(contexts.equals(""))) {
						// Contexts get an @ prefix and a comma with a space, e.g. Home then Work
						// gives "@Home, @Work".
						contexts = contexts + ", " + '@' + itemName;
					} else {
						contexts = '@' + itemName;
					}
					break;
				case 4: // tag
					if (!(tags.equals(""))) {
						// Tags are joined by a bare comma, e.g. a then b gives "a,b".
						tags = tags + "," + itemName;
					} else {
						tags = itemName;
					}
					break;

				}
			}
		}
		// When nothing is filtered, both views are set to empty strings, which clears any older
		// summary.
		tagsView.setText(tags);
		contextsView.setText(contexts);
	}

	public static void show(FragmentManager fm) {
		// DialogFragment.show() will take care of adding the fragment
		// in a transaction. We also want to remove any currently showing
		// dialog, so make our own transaction and take care of that here.
		FragmentTransaction ft = fm.beginTransaction();
		Fragment prev = fm.findFragmentByTag("filtersummarydialog");
		if (prev != null) {
			ft.remove(prev);
		}
		// Putting the transaction on the back stack lets Back pop it, which also undoes the
		// removal of a previous dialog.
		ft.addToBackStack(null);

		// Create and show the dialog.
		FilterSummaryDialog df = FilterSummaryDialog.newInstance();
		df.show(ft, "filtersummarydialog");
	}

	@Override
	public void onRefresh() {
		// Restarting, not initializing, forces a fresh query so the summary shows the new filter
		// rows.
		getLoaderManager().restartLoader(0, getArguments(), this);
	}

}
