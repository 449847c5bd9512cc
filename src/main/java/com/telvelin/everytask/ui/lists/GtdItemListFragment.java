/*
 * Shows one task list as a drag-sortable list backed by a CursorLoader, with a tap to open an item
 * and a long press for multi-select. onCreate reads the list position and resolves listId and
 * projectId from the host activity, onCreateView picks the drag mode and the title text, and
 * onActivityCreated builds the adapter and starts a loader. The loader id selects the query:
 * R.layout.itemslist for the completed list and R.layout.items_list for all others. onCreateLoader
 * combines list, project, horizon, stored sort choice and active filter into a selection and sort
 * order, and reload repeats this through restartLoader. Selection state is shared with
 * ItemListLongClickListener and ItemListActionModeCallback through package-private fields.
 */
package com.telvelin.everytask.ui.lists;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.telvelin.everytask.CrashLogger;
import com.telvelin.everytask.ListOptionStrings;
import com.telvelin.everytask.ListType;
import com.telvelin.everytask.R;
import com.telvelin.everytask.SortOrder;
import com.telvelin.everytask.adapter.TaskListAdapter;
import com.telvelin.everytask.model.TaskFilter;
import com.telvelin.everytask.provider.GtdItemsContract;
import com.telvelin.everytask.ui.GTDItemDetailActivity;
import com.telvelin.everytask.ui.GTDItemListActivity;
import com.telvelin.everytask.ui.ProjectListActivity;
import com.telvelin.everytask.util.TaskHelper;
import com.mobeta.android.dslv.DragSortListView;

public class GtdItemListFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks {
	/**
	 * Default sort code per list id, filled once by initSortFields and shared by all instances;
	 * getSortField reads it, so it must be filled before getSortField runs.
	 */
	public static SparseIntArray sortFields;

	private static boolean refreshOnResume = false;
	/**
	 * Index into the host activity's list array; it comes from the "num" argument and is 1 when
	 * there are no arguments.
	 */
	int position;
	/**
	 * Starts equal to position and is replaced by readActivityState when the host is
	 * GTDItemListActivity or ProjectListActivity.
	 */
	private long listId;
	private int horizonType;
	/**
	 * 0 means the list is not limited to a project; any other value adds a project_id condition to
	 * the queries.
	 */
	private long projectId=0;
	private boolean dragSortable=false;
	private TextView filterIndicator;
	/**
	 * Path segment for buildFilterItemUri. onCreateLoader resets it to "0" each time, and only
	 * getSortOrder changes it, for the two list-value sorts.
	 */
	private String providerSegment = String.valueOf(0);

	TaskListAdapter adapter;

	@Override
	public void onLoadFinished(Loader loader, Object object) {
		onItemsLoaded((Loader<Cursor>) loader, (Cursor) object);
	}

	/**
	 * Creates a new list fragment for the given list position.
	 */
	public static GtdItemListFragment newInstance(int num) {
		final GtdItemListFragment fragment = new GtdItemListFragment();
		// Installs CrashLogger as the default uncaught-exception handler for every thread, with a
		// path under external storage; each call replaces the previous handler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashLogger(Environment.getExternalStorageDirectory().getPath() + "/gtdappdump"));
		// Supply num input as an argument.
		final Bundle args = new Bundle();
		args.putInt("num", num);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Returns the stored sort code for a list, keyed by a fixed prefix plus the list type, and
	 * falls back to sortFields. A list missing from sortFields falls back to 0, which getSortOrder
	 * treats as manual list order. For example, list 2 with nothing stored gives 203, the due-date
	 * order.
	 */
	public static int getSortField(int listType, Context context) {
		final int defaultValue = sortFields.get(listType);
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("com.telvelin.everytask.sortfield" + String.valueOf(listType), defaultValue);
	}

	public static void setSortField(int listType, int value, Context context) {
		// commit writes synchronously, so a reload right after this call reads the new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("com.telvelin.everytask.sortfield" + String.valueOf(listType), value).commit();
	}

	public static void setRefreshOnResume(boolean refresh) {
		refreshOnResume = refresh;
	}

	public void backToTop(View v) {
		getListView().setSelection(0);
	}

	/**
	 * Maps the stored sort code to an ORDER BY clause. Codes 206 and 208 also switch
	 * providerSegment to 2 and 4, so onCreateLoader must call this before it builds the URI. An
	 * unknown code yields an empty string.
	 */
	private String getSortOrder() {
		int sortOrderId = getSortField((int) listId, getActivity());
		String sortOrder = "";
		if (sortOrderId == 0) {
			sortOrder = SortOrder.LIST_INDEX_ASC.getFullOrderClause();
		} else {
			switch (sortOrderId) {
			case 201:
				sortOrder = SortOrder.TITLE.getFullOrderClause();
				break;
			case 202:
				sortOrder = SortOrder.PRIORITY.getFullOrderClause();
				break;
			case 203:
				sortOrder = SortOrder.DUE_DATE.getFullOrderClause();
				break;
			case 204:
				sortOrder = SortOrder.START_DATE.getFullOrderClause();
				break;
			case 205:
				sortOrder = SortOrder.COMPLTEDED_DESC.getFullOrderClause();
				break;
			case 206:
				providerSegment = String.valueOf(2);
				sortOrder = SortOrder.LIST_VALUES.getFullOrderClause();
				break;
			case 207:
				sortOrder = SortOrder.PROJECT.getFullOrderClause();
				break;
			case 208:
				providerSegment = String.valueOf(4);
				sortOrder = SortOrder.LIST_VALUES.getFullOrderClause();
				break;
			case 209:
				sortOrder = SortOrder.WAITING.getFullOrderClause();
				break;
			case 210:
				sortOrder = SortOrder.MODIFIED_DATE.getFullOrderClause();
				break;
			default:
				break;
			}
		}
		return sortOrder;
	}

	/**
	 * Maps horizon codes 218, 219 and 220 to the empty-list text for areas, goals and vision; any
	 * other code gives 0.
	 */
	private int getHorizonTitleResId(int horizonType) {
		int horizonTitleResId = 0;
		switch (horizonType) {
		case 218:
			horizonTitleResId = R.string.gtdlist_areas;
			break;
		case 219:
			horizonTitleResId = R.string.gtdlist_goals;
			break;
		case 220:
			horizonTitleResId = R.string.gtdlist_vision;
			break;
		default:
			break;
		}
		return horizonTitleResId;
	}

	/**
	 * Empty-list text for a list id; any id without a case, such as the projects list, keeps the
	 * projects string.
	 */
	private int getListTitleResId(int listId) {
		int titleResId = R.string.gtdlist_projects;
		switch (listId) {
		case 1:
			titleResId = R.string.gtdlist_inbox;
			break;
		case 2:
			titleResId = R.string.gtdlist_next;
			break;
		case 3:
			titleResId = R.string.gtdlist_sometime;
			break;
		case 4:
			titleResId = R.string.gtdlist_waiting;
			break;
		case 11:
			titleResId = R.string.gtdlist_scheduled;
			break;
		case 13:
			titleResId = R.string.gtdlist_backlog;
			break;
		case -1:
			titleResId = R.string.gtdlist_empty;
			break;
		default:
			break;
		}
		return titleResId;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final ListView listView = getListView();
		// The adapter must exist before applyDragState, which sets the adapter's drag mode.
		adapter = new TaskListAdapter(getActivity(), null, 0, listView);
		applyDragState();
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(false);
		// The empty view is looked up in this fragment's own layout.
		listView.setEmptyView(getView().findViewById(R.id.main_list_empty));
		registerLongClickListener();
		final Bundle args = new Bundle();
		args.putLong(BUNDLE_LIST_ID_KEY, listId);
		args.putLong(BUNDLE_PROJECT_ID_KEY, projectId);
		// The loader id doubles as the query kind: onCreateLoader builds the completed-items query
		// for any id other than R.layout.items_list.
		if(listId == ListType.COMPLETED.getId()){
			getLoaderManager().initLoader(R.layout.itemslist, args, this);
		}else {
			getLoaderManager().initLoader(R.layout.items_list, args, this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		filterState = new TaskFilter(getActivity());
		// Java binds && tighter than ||, so dragging is on for a project's backlog or for any list
		// whose sort code is 0, the manual list-index order.
		if (projectId != 0
				&& listId == ListType.BACKLOG.getId()
				|| getSortField((int)listId, getActivity()) == 0) {
			dragSortable = true;
		} else {
			dragSortable = false;
		}
		// Inflate the layout containing a title and the list
		final View view = inflater.inflate(R.layout.dragdrop_list, container, false /* attachToRoot */);

		TextView titleView = (TextView) view.findViewById(R.id.title);
		filterIndicator = (TextView) view.findViewById(R.id.filter_indicator);
		ImageView separatorView = (ImageView) view.findViewById(R.id.separator);
		TextView emptyView = (TextView) view.findViewById(R.id.main_list_empty_text);
		// Only horizon lists show the title and separator, with the title taken from the horizon
		// code.
		if (listId == ListType.HORIZONS.getId()) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(ListOptionStrings.getStringResource(horizonType));
			emptyView.setText(getHorizonTitleResId(horizonType));
		} else {
			titleView.setVisibility(View.GONE);
			separatorView.setVisibility(View.GONE);
			emptyView.setText(getListTitleResId((int) listId));
		}
		return view;
	}

	/**
	 * Swaps in the new cursor and re-reads the filter, so the indicator is shown only while a
	 * filter is active.
	 */
	public void onItemsLoaded(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
		registerForContextMenu(getListView());
		filterState.loadFilter();
		if (filterState.isFilterActive()) {
			filterIndicator.setVisibility(View.VISIBLE);
		} else {
			filterIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		final Cursor c = (Cursor) adapter.getItem(position);
		final long itemId = c.getLong(0);
		if (actionMode != null) {
			// if item already selected
			if (selectedItems.get(position) > 0) {
				// Deselection stores 0 for the position rather than removing the entry, so a
				// stored 0 means not selected.
				selectedItems.put(position, 0);
			} else {
				selectedItems.put(position, (int) itemId);
			}
			adapter.notifyDataSetChanged();
			actionMode.invalidate();
		} else {
			// Projects open their own list screen. Horizon items carry the horizon code and other
			// items carry the project id, so the detail screen knows its context.
			Intent detailIntent;
			if (listId == ListType.PROJECT.getId()) {
				detailIntent = new Intent(getActivity(), ProjectListActivity.class);
			} else if (listId == ListType.HORIZONS.getId()) {
				detailIntent = new Intent(getActivity(),GTDItemDetailActivity.class);
				detailIntent.putExtra("horizonypeKey", horizonType);
			} else {
				detailIntent = new Intent(getActivity(),GTDItemDetailActivity.class);
				detailIntent.putExtra("projectkey", projectId);
			}
			detailIntent.putExtra("midkey", itemId);
			detailIntent.putExtra("listkey", listId);
			startActivity(detailIntent);
		}
	}

	/**
	 * Maps list position to item id; ItemListLongClickListener creates it when an action mode
	 * starts, and the adapter reads the same object for highlighting.
	 */
	SparseIntArray selectedItems;
	/**
	 * Non-null only while the multi-select action mode runs; it is cleared in onDestroyActionMode
	 * and in finishActionMode.
	 */
	ActionMode actionMode;

	private void registerLongClickListener() {
		getListView().setOnItemLongClickListener(new ItemListLongClickListener(this));
	}
	final void clearSelection() {
		selectedItems.clear();
		adapter.setLongPressedPositions(selectedItems);
		adapter.notifyDataSetChanged();
	}

	public void finishActionMode() {
		// The null check also guards clearSelection, since selectedItems exists only once an
		// action mode has been started.
		if (actionMode != null) {
			clearSelection();
			actionMode.finish();
			actionMode = null;
		}
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		String selection;
		String[] selectionArgs;
		// Reset before getSortOrder runs, so a list-value sort from an earlier query does not
		// carry over into this one.
		providerSegment =String.valueOf(0);
		// Uses the list id from the bundle, which shadows the field of the same name.
		long listId = args.getLong(BUNDLE_LIST_ID_KEY);
		String sortOrder = null;
		if (id == R.layout.items_list) {
			// Open items of this list. A non-zero projectId narrows the query to that project, and
			// a project's backlog is then always in list-index order whatever sort is stored.
			selection = "gtd_list_item_id=? AND completed=0 ";
			if (projectId != 0) {
				selection = selection + " AND project_id=?";
				selectionArgs = new String[] { String.valueOf(listId), String.valueOf(projectId) };
				if (listId == ListType.BACKLOG.getId()) {
					sortOrder = SortOrder.LIST_INDEX_ASC.getFullOrderClause();
				}
			} else {
				selectionArgs = new String[] { String.valueOf(listId) };
			}
			// Horizon lists add a horizon level and replace the arguments with the list id and the
			// horizon code.
			if (listId == ListType.HORIZONS.getId()) {
				selection = selection + " AND horizon_level=?";
				selectionArgs = new String[] { String.valueOf(listId), String.valueOf(horizonType) };
			}
		} else {
			// The completed query ignores the list id and only optionally narrows to the project.
			if (projectId != 0) {
				selection = "completed=1" + " AND project_id=?";
				selectionArgs = new String[] { String.valueOf(projectId) };
			} else {
				selectionArgs = null;
				selection = "completed=1";
			}
		}
		if (sortOrder == null) {
			sortOrder = getSortOrder();
		}
		// append the clause of the active filter
		selection = selection + TaskHelper.buildFilterClause(getActivity(),(int)listId, id != R.layout.items_list);
		// Horizon items come from their own URI; all other lists go through the filter URI with
		// providerSegment, for example "2" after sort code 206.
		if(listId == ListType.HORIZONS.getId()){
			return new CursorLoader(getActivity(), GtdItemsContract.singleItemUri, ItemColumns.columns, selection, selectionArgs, sortOrder);
		}
		return new CursorLoader(getActivity(), GtdItemsContract.buildFilterItemUri(providerSegment), ItemColumns.columns, selection, selectionArgs, sortOrder);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		adapter.swapCursor(null);
	}

	private static final String BUNDLE_PROJECT_ID_KEY = "projectid";
	private static final String BUNDLE_LIST_ID_KEY = "listid";
	private TaskFilter filterState;

	/**
	 * Built only once per process, because sortFields is static.
	 */
	private void initSortFields() {
		if (sortFields == null) {
			sortFields = new SparseIntArray();
			sortFields.put(1, 201);
			sortFields.put(2, 203);
			sortFields.put(4, 209);
			sortFields.put(11, 204);
			sortFields.put(3, 201);
			sortFields.put(13, 207);
			sortFields.put(5, 201);
			sortFields.put(12, 201);
			sortFields.put(-1, 205);
		}
	}

	/**
	 * The host activity's array entry at position decides listId; only ProjectListActivity also
	 * supplies projectId, otherwise it stays 0.
	 */
	private void readActivityState() {
		projectId = 0;
		if (getActivity() instanceof GTDItemListActivity) {
			listId = ((GTDItemListActivity) getActivity()).categories[position].getId();
		}
		if (getActivity() instanceof ProjectListActivity) {
			listId = ((ListType) ((ProjectListActivity) getActivity()).lists.get(position)).getId();
			projectId = ((ProjectListActivity) getActivity()).projectId;
		}
	}

	/**
	 * When creating, retrieve this instance's number from its arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSortFields();
		position = getArguments() != null ? getArguments().getInt("num") : 1;
		listId = position;
		// A missing bundle key reads as 0, so non-horizon lists get horizon code 0.
		horizonType = getArguments().getInt("horizonypeKey");
		// Runs last so that the activity's list overrides the position-based listId.
		readActivityState();
	}

	/**
	 * Skipped when there is no view yet, e.g. if reload runs before onCreateView. The list
	 * is cast to DragSortListView, so the layout must provide one.
	 */
	private void applyDragState(){
		if (getView() != null){
		if (dragSortable){
			((DragSortListView) getListView()).setDragEnabled(true);
		}else {
			((DragSortListView) getListView()).setDragEnabled(false);
		}
		adapter.setDragMode(dragSortable);}
	}

	/**
	 * Re-evaluates drag mode from the current sort code and restarts the loader, so a changed sort
	 * or filter takes effect. Nothing is reloaded until onCreateView has created filterState.
	 */
	public void reload() {
		if (projectId != 0
				&& listId == ListType.BACKLOG.getId()
				|| getSortField((int) listId, getActivity()) == 0) {
			dragSortable = true;
		} else {
			dragSortable = false;
		}
		applyDragState();
		final Bundle args = new Bundle();
		args.putLong(BUNDLE_LIST_ID_KEY, listId);
		args.putLong(BUNDLE_PROJECT_ID_KEY, projectId);
		
		if (filterState != null) {
			filterState.loadFilter();
			if (filterState.isFilterActive()) {
				filterIndicator.setVisibility(View.VISIBLE);
			} else {
				filterIndicator.setVisibility(View.GONE);
			}
			
			if(listId == ListType.COMPLETED.getId()){
				// restartLoader discards the old loader, so onCreateLoader runs again and picks up
				// the new sort and filter.
				getLoaderManager().restartLoader(R.layout.itemslist, args, this);
			}else {
				getLoaderManager().restartLoader(R.layout.items_list, args, this);
			}
		}
	}
}
