/*
 * Shows the GTD categories as swipeable pages in a ViewPager, with a navigation drawer on one side
 * and a filter menu on the other, plus an options menu for adding, sorting, filtering, syncing and
 * settings. The intent's "listkey" picks the starting page. currentList and currentPosition then
 * track which list the menu actions and refreshes apply to. Page fragments are found by the tag
 * StorageUtils.switcherTag builds from the pager id and a position. A static activeCount is shared
 * by every instance: onStart retains it and onStop releases it, and when it reaches zero the
 * shared scheduled refresh in TaskManager is cancelled.
 */
package com.telvelin.everytask.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telvelin.everytask.ListType;
import com.telvelin.everytask.R;
import com.telvelin.everytask.billing.util.BillingHelper;
import com.telvelin.everytask.billing.util.BillingListener;
import com.telvelin.everytask.callbacks.RefreshListener;
import com.telvelin.everytask.ui.dialogs.SortListDialog;
import com.telvelin.everytask.ui.lists.FilterMenuFragment;
import com.telvelin.everytask.ui.lists.GtdItemListFragment;
import com.telvelin.everytask.ui.lists.NavigationDrawerFragment;
import com.telvelin.everytask.util.StorageUtils;
import com.telvelin.everytask.util.SyncEngine;
import com.telvelin.everytask.util.TaskManager;
import com.telvelin.everytask.util.ToodledoSync;
import com.telvelin.everytask.util.UserPrefs;
import com.google.ads.AdView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.a.c;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class GTDItemListActivity extends c implements RefreshListener {

    private static final int MENU_FILTER = 0;
    private static final int MENU_ADD = 4;
    private static final int MENU_SETTINGS = 5;
    private static final int MENU_SORT = 6;
    private static final int MENU_SYNC = 7;
    private static final int MENU_SYNC_EVERYTASK = 8;

    private static final int DIALOG_BETA_EXPIRED = 0;
    private static final int DIALOG_SYNC = 1;
    private static final int DIALOG_SYNC_EVERYTASK = 5;

    protected ListFragment menuFragment;

    /**
     * Pager pages in order: the index into this array is the page position, so startPosition and
     * currentPosition are both indexes into it.
     */
    public ListType[] categories;
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    private ScheduledExecutorService refreshScheduler;
    private TabPagerAdapter pagerAdapter;
    private ViewPager pager;
    private PageIndicator pageIndicator;
    private SlidingMenu slidingMenu;
    /**
     * ListType id of the list the menu actions target; onCreate sets it to the id of the chosen
     * page's category.
     */
    long currentList;
    int currentPosition;
    private AdView adView;
    /**
     * Number of started instances of this activity, shared across all instances; onStart adds one
     * and onStop removes one.
     */
    public static int activeCount = 0;
    BillingHelper billingHelper;
    private String logTag = "InAppBilling";

    /**
     * onDestroy disposes billingHelper only when this is true; onCreate resets it to false.
     */
    boolean billingReady;

    BillingListener billingListener = new BillingInventoryListener(this);

    /**
     * Set to true when an EveryTask sync is started from the menu.
     */
    boolean syncing;

    private ToodledoSyncTask toodledoSyncTask;
    SyncTask everytaskSyncTask;
    ProgressDialog progressDialog;

    /**
     * Called from onStart; it must be paired with releaseSyncWhenIdle so the count returns to
     * zero.
     */
    public static void retainSync() {
        activeCount++;
    }

    /**
     * With two started instances, the first onStop leaves the count at 1 and nothing is cancelled;
     * the second brings it to 0 and stops the shared timer.
     */
    public static void releaseSyncWhenIdle(Context context) {
        activeCount--;
        if (activeCount == 0) {
            TaskManager.getInstance(context).cancelScheduledFuture();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        com.a.a.d.a(this);
        billingReady = false;
        syncing = false;
        // Also called from onStart; both calls pass through the same guard in scheduleAutoRefresh.
        scheduleAutoRefresh();
        categories = new ListType[8];
        categories[0] = ListType.INBOX;
        categories[1] = ListType.NEXT;
        categories[2] = ListType.WAITING;
        categories[3] = ListType.SCHEDULED;
        categories[4] = ListType.BACKLOG;
        categories[5] = ListType.SOMETIME;
        categories[6] = ListType.PROJECT;
        categories[7] = ListType.HORIZONS;
        if (savedInstanceState != null) {
            currentList = savedInstanceState.getLong("CurrentList");
        }
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView adds content; the spinner it
        // enables is hidden again at the end of onCreate.
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        setSupportProgressBarIndeterminateVisibility(true);
        setTheme(R.style.GTDAppTheme);
        setContentView(R.layout.gtd_list_pager);
        final ActionBar bar = getSupportActionBar();
        bar.setDisplayShowHomeEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setTitle("EveryTask");
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), categories, this);
        pager = (ViewPager) findViewById(R.id.gtd_list_pager);
        pager.setAdapter(pagerAdapter);
        // The key arrives as a long extra, and a missing extra falls back to the INBOX id. After a
        // recreation the list restored from "CurrentList" is kept instead.
        if (savedInstanceState == null) {
            currentList = getIntent().getLongExtra("listkey", ListType.INBOX.getId());
        }
        int startPosition = 0;
        // Keeps the last index whose id matches, comparing as int. If nothing matches, the index
        // stays 0 and INBOX opens. Example: a key equal to categories[3].getId() gives
        // startPosition 3.
        for (int i = 0; i <= 7; i++) {
            startPosition = categories[i].getId() == (int) currentList ? i : startPosition;
        }
        pageIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
        pageIndicator.setViewPager(pager);
        pageIndicator.setOnPageChangeListener(new PageChangeListener(this));
        pager.setCurrentItem(startPosition);
        currentPosition = startPosition;
        // Sets currentList to the matched category's id, so an unmatched key becomes the INBOX id.
        currentList = categories[startPosition].getId();
        c(R.layout.menu_frame);
        // The primary menu frame gets the navigation drawer fragment; the secondary frame, set up
        // below, gets the filter fragment.
        FragmentTransaction ft = this.getSupportFragmentManager()
                .beginTransaction();
        menuFragment = new NavigationDrawerFragment();
        ft.replace(R.id.menu_frame, menuFragment);
        ft.commit();
        // LEFT_RIGHT mode gives one menu on each side, which is what the secondary filter menu
        // needs.
        f().setMode(SlidingMenu.LEFT_RIGHT);
        FilterMenuFragment filterFrag = new FilterMenuFragment();
        slidingMenu = f();
        slidingMenu.setSecondaryMenu(R.layout.filter_frame);
        this.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.filter_frame,
                        filterFrag).commit();
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeEnabled(true);
        a(false);
        slidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
        slidingMenu.setShadowWidth(20);
        slidingMenu.setFadeDegree(0.35f);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        setSupportProgressBarIndeterminateVisibility(false);
        // billingHelper is created only when UserPrefs.initialized is false; otherwise it stays
        // null, which onDestroy checks before disposing.
        if (!UserPrefs.initialized) {
            billingHelper = new BillingHelper(this, UserPrefs.getLicenseKey());
            billingHelper.enableDebugLogging(true);

            // Initialization of the InAppBilling service
            billingHelper.startSetup(new BillingSetupFinishedListener(this));
        }
    }

    /**
     * Starts PostToUiRunnable at once and then every 600 seconds (10 minutes) on a new
     * single-thread pool. This happens only after at least one sync (last sync time above 0), only
     * for premium users, and only when TaskManager has no EveryTask sync running and nothing scheduled.
     * The future is handed to TaskManager so releaseSyncWhenIdle and onDestroy can cancel it; the
     * pool it replaces is shut down here, and the last one in onDestroy.
     */
    private void scheduleAutoRefresh() {
        if (SyncEngine.getLastSyncTime(this) > 0 && UserPrefs.isPremiumUser(this)) {
            TaskManager taskManager = TaskManager.getInstance(this);
            if (!taskManager.isEverytaskSyncTaskRunning() && !taskManager.isScheduled()) {
                if (refreshScheduler != null) {
                    refreshScheduler.shutdown();
                }
                refreshScheduler = Executors.newScheduledThreadPool(1);
                ScheduledFuture future = refreshScheduler.scheduleAtFixedRate(new PostToUiRunnable(this), 0L, 600L, TimeUnit.SECONDS);
                taskManager.setScheduledFuture(future);
            }
        }
    }

    /**
     * Returns null for unknown ids. For the expiry id it also returns null unless the current time
     * is past the parsed expiry date.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_BETA_EXPIRED:
                try {
                    // A ParseException here is caught below and leaves dialog null.
                    Date expiryDate = new SimpleDateFormat("yyyy-MM-dd").parse("2014-10-30");
                    if (new Date().getTime() > expiryDate.getTime()) {

                        dialog = new AlertDialog.Builder(GTDItemListActivity.this)
                                .setMessage(getString(R.string.beta_expired))
                                .setPositiveButton("Ok", new FinishOnClickListener(this))
                                .create();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case DIALOG_SYNC:
                com.a.a.d.c(ToodledoSync.getUsername(this));
                // The progress dialog is both returned and kept in progressDialog. The last sync
                // dialog created overwrites the earlier one.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.sync_inprogress));
                dialog = progressDialog;
                break;
            case DIALOG_SYNC_EVERYTASK:
                com.a.a.d.c(SyncEngine.getUsername(this));
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.sync_everytask_inprogress));
                dialog = progressDialog;
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    public void onStop() {
        slidingMenu.b();
        // Releases the count taken in onStart; this may cancel the shared auto refresh.
        releaseSyncWhenIdle(this);
        super.onStop();
        com.google.a.a.a.n.a().b(this);
    }

    @Override
    public void onDestroy() {
        // Cancels the scheduled refresh whatever activeCount is, so other started instances also
        // lose it.
        TaskManager.getInstance(this).cancelScheduledFuture();
        if (refreshScheduler != null) {
            refreshScheduler.shutdown();
        }
        super.onDestroy();
        if (adView != null) {
            adView.a();
        }
        // Disposes the helper only if it exists and billing setup has set billingReady.
        if (billingHelper != null) {
            if (billingReady) {
                billingHelper.dispose();
            }
        }
    }

    @Override
    public void onStart() {
        // Takes the count before the refresh so it is balanced by releaseSyncWhenIdle in onStop.
        GTDItemListActivity.retainSync();
        // Reloads the visible page so it reflects changes made while the activity was stopped.
        reloadCurrentListFragment();
        scheduleAutoRefresh();
        super.onStart();
        com.google.a.a.a.n.a().a(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under "CurrentList", the key onCreate reads back.
        outState.putLong("CurrentList", currentList);
        super.onSaveInstanceState(outState);
    }

    public void onPageChanged(int newPosition) {
    }

    /**
     * pageNumber is an index into categories, not a ListType id.
     */
    public void setCurrentPage(int pageNumber) {
        pager.setCurrentItem(pageNumber);
    }

    /**
     * The third argument to add is the order. The two refresh items have separate conditions: the
     * Toodledo one needs a Toodledo sync and a user who is not an EveryTask sync user; the
     * EveryTask one needs an EveryTask sync and either premium or sync status. A premium user with
     * both sync times above 0 sees both.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ADD, Menu.NONE, "Add")
                .setIcon(R.drawable.ic_content_new)
                .setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_IF_ROOM);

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
        if (ToodledoSync.getLastSyncTime(this) > 0 && !UserPrefs.isEverytaskSyncUser(this)) {
            menu.add(Menu.NONE, MENU_SYNC, 3,
                    R.string.menu_refresh)
                    .setIcon(R.drawable.ic_navigation_refresh)
                    .setShowAsAction(
                            MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(Menu.NONE, MENU_SETTINGS, 4,
                "Settings")
                .setIcon(R.drawable.gtditem_action_settings)
                .setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (SyncEngine.getLastSyncTime(this) > 0 && (UserPrefs.isPremiumUser(this) || UserPrefs.isEverytaskSyncUser(this))) {
            menu.add(Menu.NONE, MENU_SYNC_EVERYTASK, 5,
                    R.string.menu_refresh)
                    .setIcon(R.drawable.ic_navigation_refresh)
                    .setShowAsAction(
                            MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ADD:
                Intent intent = new Intent(GTDItemListActivity.this, GTDItemDetailActivity.class);
                intent.putExtra("midkey", 0);
                intent.putExtra("listkey", currentList);
                // The extra key is spelled "horizonypeKey", the spelling GTDItemDetailActivity reads.
                // Any rename must change every reader.
                intent.putExtra("horizonypeKey", 218);
                startActivity(intent);
                return false;
            case MENU_FILTER:
                if (f().e()) {
                    h();
                } else {
                    i();
                }
                break;
            case MENU_SORT:
                // Opens the sort dialog with the current sort field of the list; the long list id
                // is narrowed to int for both arguments.
                SortListDialog.showSortListDialog(GtdItemListFragment.getSortField((int) currentList, this), (int) currentList, getSupportFragmentManager());
                break;
            case MENU_SYNC:
                toodledoSyncTask = new ToodledoSyncTask(this);
                toodledoSyncTask.execute();
                break;
            case MENU_SYNC_EVERYTASK:
                // Only one EveryTask sync runs at a time. The new SyncTask is registered with
                // TaskManager before it starts, and a second tap while one runs only shows a
                // toast.
                TaskManager taskManager = TaskManager.getInstance(this);
                if (!taskManager.isEverytaskSyncTaskRunning()) {
                    syncing = true;
                    everytaskSyncTask = new SyncTask(this);
                    taskManager.setEverytaskSyncTask(everytaskSyncTask);
                    everytaskSyncTask.execute();
                } else {
                    Toast.makeText(this, getString(R.string.sync_everytask_already_inprogress), Toast.LENGTH_LONG).show();
                }
                break;
            case MENU_SETTINGS:
                startActivity(new Intent(this,
                        GTDAppPreferences.class));
                return false;
            case android.R.id.home:
                g();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (slidingMenu.d()) {
            slidingMenu.b();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Passes the refresh to the filter summary dialog fragment if it is showing under the tag
     * "filtersummarydialog", then reloads the visible page.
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
     * The fragment is null when the page has not been created yet. A ClassCastException, when the
     * tag holds some other fragment type, is ignored and nothing is reloaded.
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
     * Reloads each page fragment that currently exists; pages not yet created are skipped.
     */
    public void refreshAllListFragments() {
        for (int i = 0; i <= 6; i++) {
            try {
                GtdItemListFragment myList = (GtdItemListFragment) getSupportFragmentManager().findFragmentByTag(
                        StorageUtils.switcherTag(pager.getId(), i));
                if (myList != null) {
                    myList.reload();
                }
            } catch (ClassCastException cce) {
            }
        }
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

    void logError(String msg) {
        Log.e(logTag, "**** TrivialDrive Error: " + msg);
    }

    /**
     * The billing helper gets the first chance at the result; only results it does not handle
     * reach the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
