/*
 * Robolectric tests of syncs started from the main list screen run against a local SyncServer.
 * Setup registers an account, stores its credentials, marks a first sync as done and adds one
 * task, so a sync has something to upload. Each check then asks the server whether that task
 * arrived. The menu test shows the sync item only after the sync-user flag is set. The refresh
 * tests set the premium flag and rely on a background scheduler that must stop when the screen is
 * destroyed.
 */
package com.telvelin.everytask.ui;

import static com.telvelin.everytask.TestSupport.addTask;
import static com.telvelin.everytask.TestSupport.idle;
import static com.telvelin.everytask.TestSupport.startSyncServer;
import static com.telvelin.everytask.TestSupport.stopSyncServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.Menu;
import android.view.Window;

import com.telvelin.everytask.R;
import com.telvelin.everytask.network.api.ApiClient;
import com.telvelin.everytask.util.SyncEngine;
import com.telvelin.everytask.util.UserPrefs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import syncserver.SyncServer;

/** Syncs started from the main screen: its sync menu item and the auto refresh. */
@RunWith(RobolectricTestRunner.class)
public class SyncTaskTest {

	/** GTDItemListActivity's MENU_SYNC_EVERYTASK. */
	private static final int MENU_SYNC_EVERYTASK = 8;

	private final Context context = RuntimeEnvironment.getApplication();
	private SyncServer server;
	private GTDItemListActivity activity;

	@Before
	public void startServer() throws Exception {
		server = startSyncServer();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		new ApiClient(context).register("Ann", "ann@example.com", "secret");
		SyncEngine.setUsername(context, "ann@example.com");
		SyncEngine.setPassword(context, "secret");
		// A first sync has happened.
		SyncEngine.setLastSyncTime(context, 1);
		addTask("Call Bob", 1);
	}

	@After
	public void stopServer() {
		stopSyncServer(server);
	}

	@Test
	public void menuSyncIsOnlyForSyncUsers() throws Exception {
		// No sync-user flag is set yet, so the menu has no sync item.
		assertNull(optionsMenu().findItem(MENU_SYNC_EVERYTASK));

		UserPrefs.setEverytaskSyncUser(context);
		Menu menu = optionsMenu();
		// Selects the item as the framework would for the options panel.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(MENU_SYNC_EVERYTASK));
		idle();
		assertEquals(context.getString(R.string.sync_success), ShadowToast.getTextOfLatestToast());
		assertTrue(serverTasks().contains("Call Bob"));
	}

	@Test
	public void autoRefreshSyncsForPremiumUsers() throws Exception {
		UserPrefs.setPremiumUser(context);
		ActivityController<GTDItemListActivity> controller = Robolectric.buildActivity(GTDItemListActivity.class).setup();
		// The refresh runs at once on its own thread and posts the sync to the main thread.
		for (int i = 0; i < 50 && !serverTasks().contains("Call Bob"); i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(serverTasks().contains("Call Bob"));
		// Destroying the screen also stops its refresh thread, as the next test checks.
		controller.pause().stop().destroy();
	}

	@Test
	public void autoRefreshThreadEndsWithTheScreen() throws Exception {
		UserPrefs.setPremiumUser(context);
		ActivityController<GTDItemListActivity> controller = Robolectric.buildActivity(GTDItemListActivity.class).setup();
		// refreshScheduler is private, so it is read by reflection; renaming the field breaks this
		// test.
		ExecutorService refresh = ReflectionHelpers.getField(controller.get(), "refreshScheduler");
		controller.pause().stop().destroy();
		// awaitTermination returns true only if the executor was shut down and its tasks ended
		// within 5 seconds.
		assertTrue(refresh.awaitTermination(5, TimeUnit.SECONDS));
	}

	/** The options menu the main screen makes for the user's flags. */
	private Menu optionsMenu() {
		// Builds a new screen on each call and keeps it in activity, which the menu test then uses
		// to handle the selection.
		activity = Robolectric.buildActivity(GTDItemListActivity.class).setup().get();
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	private String serverTasks() throws Exception {
		ApiClient client = new ApiClient(context);
		client.saveToken(client.login("ann@example.com", "secret"));
		return client.getItemChanges(false);
	}
}
