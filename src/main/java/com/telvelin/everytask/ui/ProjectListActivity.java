/*
 * Shows one project's items across five list pages (NEXT, BACKLOG, WAITING, SCHEDULED, COMPLETED)
 * in a ViewPager. The project's title is loaded in the background. projectId comes from the
 * "midkey" extra and the starting list from "listkey". A CursorLoader queries the project's item
 * URI for "title", and onLoadFinished passes the cursor to showTitle. Add opens the detail screen
 * tied to the project and the current list.
 */
package com.telvelin.everytask.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telvelin.everytask.ListType;
import com.telvelin.everytask.R;
import com.telvelin.everytask.callbacks.RefreshListener;
import com.telvelin.everytask.provider.GtdItemsContract;
import com.telvelin.everytask.ui.dialogs.FilterSummaryDialog;
import com.telvelin.everytask.ui.dialogs.SortListDialog;
import com.telvelin.everytask.ui.lists.GtdItemListFragment;
import com.telvelin.everytask.util.StorageUtils;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * LoaderCallbacks is used without a type argument, so onLoadFinished receives an Object and casts
 * it to Cursor.
 */
public class ProjectListActivity extends BaseThemedActivity implements
		LoaderCallbacks {

	private static final int MENU_FILTER = 0;
	private static final int MENU_ADD = 4;
	private static final int MENU_SETTINGS = 5;
	private static final int MENU_SORT = 6;

	public long projectId;
	private TextView titleView;
	ProjectPagerAdapter pagerAdapter;
	ViewPager pager;
	PageIndicator pageIndicator;
	public static boolean showingDetails = false;
	/**
	 * Page order for the pager: startPosition and currentPosition index into this list.
	 */
	public List lists = new ArrayList<ListType>();
	long currentList;
	int currentPosition;
	private boolean initialized;

	/**
	 * The loader id is ignored, and the query always targets the item with projectId.
	 */
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Uri itemUri = GtdItemsContract.buildItemUri(String.valueOf(projectId));
		String[] projection = {"title"};
		return new CursorLoader(this, itemUri, projection, null,
				null, null);
	}

	/**
	 * An empty cursor leaves the title text unchanged; only column 0 of the first row is used.
	 */
	public void showTitle(Loader loader, Cursor data) {
		if (data.moveToFirst()) {
			titleView.setText(data
					.getString(0));
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		showTitle(loader, (Cursor) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initialized = false;
		final Intent intent = getIntent();
		projectId = intent.getLongExtra("midkey", 0);
		currentList = intent.getLongExtra("listkey",
				ListType.NEXT.getId());
		lists.add(ListType.NEXT);
		lists.add(ListType.BACKLOG);
		lists.add(ListType.WAITING);
		lists.add(ListType.SCHEDULED);
		lists.add(ListType.COMPLETED);
		super.onCreate(savedInstanceState);
		setTheme(R.style.GTDAppTheme);
		setContentView(R.layout.project_lists_pager);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		titleView = (TextView) this.findViewById(R.id.title);
		titleView.setOnClickListener(new ProjectViewClickListener(this));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The loader starts after titleView is assigned because its results are written into
		// titleView.
		getSupportLoaderManager().initLoader(0, null, this);

		getWindow().getDecorView().setBackgroundColor(Color.WHITE);
		pagerAdapter = new ProjectPagerAdapter(
				this.getSupportFragmentManager(), lists, this);
		pager = (ViewPager) findViewById(R.id.project_lists_pager);
		pager.setAdapter(pagerAdapter);
		int startPosition = 0;
		// Keeps the last matching index, so an unmatched key opens page 0 (NEXT).
		for (int i = 0; i < lists.size(); i++) {
			startPosition = ((ListType) this.lists.get(i)).getId() == (int) currentList ? i
					: startPosition;
		}
		pageIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
		pageIndicator.setViewPager(pager);
		pageIndicator
				.setOnPageChangeListener(new ProjectPageChangeListener(this));
		pager.setCurrentItem(startPosition);
		currentPosition = startPosition;
		currentList = ((ListType) lists.get(startPosition)).getId();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ADD, Menu.NONE, "Add")
				.setIcon(R.drawable.ic_content_new)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, MENU_SORT, 1, R.string.menu_sort)
				.setIcon(R.drawable.ic_sort_by_size)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, MENU_FILTER, 2, R.string.menu_filter)
				.setIcon(R.drawable.gtditem_action_filter)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, MENU_SETTINGS, 3, "Settings")
				.setIcon(R.drawable.gtditem_action_settings)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case MENU_ADD:
			// A PROJECT key sends the new item to NEXT, and currentList stays NEXT afterwards.
			if (this.currentList == ListType.PROJECT.getId()) {
				this.currentList = ListType.NEXT.getId();
			}
			intent = new Intent(ProjectListActivity.this,
					GTDItemDetailActivity.class);
			intent.putExtra("midkey", 0);
			intent.putExtra("listkey", this.currentList);
			// "projectkey" links the new item to this project.
			intent.putExtra("projectkey", this.projectId);
			intent.putExtra("projectviewkey", 1);
			startActivity(intent);
			return false;
		case MENU_SORT:
			// Sorts the list given by currentList; the long id is narrowed to int.
			SortListDialog.showSortListDialog(GtdItemListFragment.getSortField(
					(int) this.currentList, this), (int) this.currentList,
					getSupportFragmentManager());
			break;
		case MENU_FILTER:
			FilterSummaryDialog.show(getSupportFragmentManager());
			break;
		case MENU_SETTINGS:
			startActivity(new Intent(this, GTDAppPreferences.class));
			return false;
		case android.R.id.home:
			// Up returns to the project list.
			openList(ListType.PROJECT.getId());
		}
		return false;
	}

	/**
	 * Targets the fragment of the page shown. A missing fragment or a different fragment type
	 * leaves things unchanged.
	 */
	public void reloadCurrentListFragment() {
		try {
		GtdItemListFragment myList = (GtdItemListFragment) getSupportFragmentManager().findFragmentByTag(
                StorageUtils.switcherTag(pager.getId(), currentPosition));
		if (myList != null) {
			myList.reload();
		}
        } catch (ClassCastException cce) {
        }
	}

	/**
	 * Passes the refresh to the filter summary dialog if it is present under its tag, then reloads
	 * the page shown.
	 */
	@Override
	public void onRefresh() {
		RefreshListener fsDialog = (RefreshListener) getSupportFragmentManager().findFragmentByTag("filtersummarydialog");
		if (null != fsDialog) {
			fsDialog.onRefresh();
		}
		reloadCurrentListFragment();
	}

	/**
	 * Ends the action mode on the visible page's list; it does not reload it.
	 */
	public void finishCurrentActionMode() {
		try {
		GtdItemListFragment myList = (GtdItemListFragment) getSupportFragmentManager().findFragmentByTag(
                StorageUtils.switcherTag(pager.getId(), currentPosition));
		if (myList != null) {
			myList.finishActionMode();
		}
	    } catch (ClassCastException cce) {
	    }
	}
}
