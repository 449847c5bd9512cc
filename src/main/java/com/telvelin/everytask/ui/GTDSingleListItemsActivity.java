/*
 * Shows a single GTD list in one GtdItemListFragment, taking the list key and horizon type from
 * the intent and passing them to the fragment as "num" and "horizonypeKey". The options menu
 * offers add, sort and settings, Up navigates through openList, and onRefresh updates an open
 * filter summary and reloads the fragment.
 */
package com.telvelin.everytask.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telvelin.everytask.ListType;
import com.telvelin.everytask.R;
import com.telvelin.everytask.callbacks.RefreshListener;
import com.telvelin.everytask.ui.dialogs.FilterSummaryDialog;
import com.telvelin.everytask.ui.dialogs.SortListDialog;
import com.telvelin.everytask.ui.lists.GtdItemListFragment;

public class GTDSingleListItemsActivity extends BaseThemedActivity {
    private static final int MENU_FILTER = 0;
    private static final int MENU_ADD = 4;
    private static final int MENU_SETTINGS = 5;
    private static final int MENU_SORT = 6;

    private Fragment listFragment;
    private int listKey;
    private int horizonType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gtdlist);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(getString(R.string.app_name));
        bar.setDisplayShowTitleEnabled(true);
        Intent intent = getIntent();
        // "listkey" may arrive as an int or a long, and GTDItemListActivity sends a long.
        // getIntExtra returns the default 0 when the stored value is a long, so the long is
        // read instead and narrowed.
        listKey = intent.getIntExtra("listkey", 0);
        if (listKey == 0) {
            listKey = (int) intent.getLongExtra("listkey", 0);
        }
        horizonType = intent.getIntExtra("horizonypeKey", 0);
        // The fragment is built only on first creation; on recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            listFragment = new GtdItemListFragment();
            final Bundle bundle = new Bundle();
            bundle.putInt("num", listKey);
            bundle.putInt("horizonypeKey", horizonType);
            listFragment.setArguments(bundle);
            final FragmentTransaction ft = this.getSupportFragmentManager()
                    .beginTransaction();
            ft.setCustomAnimations(android.R.anim.fade_in,
                    android.R.anim.fade_out);
            ft.replace(R.id.fragment_gtdlist, listFragment).commit();
        } else {
            listFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_gtdlist);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Add item is left out for the Completed view.
        if (listKey != ListType.COMPLETED.getId()) {
            menu.add(Menu.NONE, MENU_ADD, Menu.NONE, "Add")
                    .setIcon(R.drawable.ic_content_new)
                    .setShowAsAction(
                            MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        menu.add(Menu.NONE, MENU_SORT, 1,
                R.string.menu_sort)
                .setIcon(R.drawable.ic_sort_by_size)
                .setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, MENU_FILTER, 2,
                R.string.menu_filter)
                .setIcon(R.drawable.gtditem_action_filter)
                .setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, MENU_SETTINGS, 3,
                "Settings")
                .setIcon(R.drawable.gtditem_action_settings)
                .setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        long longListKey;
        Intent intent;
        switch (item.getItemId()) {
            case MENU_ADD:
                // Widens the int key to long through a string round trip, e.g. 5 becomes "5" and
                // then 5L, so the detail screen gets "listkey" as the same long type
                // GTDItemListActivity sends.
                longListKey = Long.valueOf(String.valueOf(listKey));
                intent = new Intent(this, GTDItemDetailActivity.class);
                intent.putExtra("midkey", 0);
                intent.putExtra("horizonypeKey", horizonType);
                intent.putExtra("listkey", longListKey);
                startActivity(intent);
                return false;
            case MENU_SORT:
                SortListDialog.showSortListDialog(GtdItemListFragment.getSortField(listKey, this), listKey, getSupportFragmentManager());
                break;
            case MENU_FILTER:
                FilterSummaryDialog.show(getSupportFragmentManager());
                break;
            case MENU_SETTINGS:
                startActivity(new Intent(this,
                        GTDAppPreferences.class));
                break;
            case android.R.id.home:
                openList(listKey);
        }
        return false;
    }

    /**
     * Passes the refresh to an open filter summary, then reloads the fragment created in onCreate.
     */
    @Override
    public void onRefresh() {
        RefreshListener fsDialog = (RefreshListener) getSupportFragmentManager().findFragmentByTag("filtersummarydialog");
        if (null != fsDialog) {
            fsDialog.onRefresh();
        }
        ((GtdItemListFragment) listFragment).reload();
    }
}
