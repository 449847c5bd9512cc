/*
 * Robolectric tests drive three screens of the settings area. One clicks every row of the
 * preference list and checks which activities the rows start, in order. One checks that the about
 * screen loads a bundled HTML asset whose text includes the app name. One clicks the upgrade
 * button and checks that the purchase ends in an error dialog, with both paid flags still unset.
 */
package com.telvelin.everytask.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelin.everytask.R;
import com.telvelin.everytask.util.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutUpgradeTest {

	@Test
	public void settingsOfFreeUserStartToodledoBackupUpgradeAndAbout() {
		GTDAppPreferences activity = Robolectric.buildActivity(GTDAppPreferences.class).setup().get();
		ListView list = activity.getListView();
		List<String> started = new ArrayList<String>();
		// Rows are clicked with a null view. A row that starts no activity leaves nothing queued,
		// so the expected list holds just the rows that launch something.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			list.performItemClick(null, i, 0);
			// getNextStartedActivity removes the intent it returns, so each click's intent is
			// counted once.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				// Each target must be a declared activity.
				assertNotNull(activity.getPackageManager().resolveActivity(next, 0));
				started.add(next.getComponent().getShortClassName());
			}
		}
		assertEquals(Arrays.asList(".ui.SyncToodledoActivity", ".ui.BackupDeleteActivity",
				".ui.UpgradeActivity", ".ui.AboutActivity"), started);
	}

	@Test
	public void aboutShowsTheBundledPage() throws Exception {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webvAbout);
		assertEquals("file:///android_asset/about.html", shadowOf(web).getLastLoadedUrl());
		// The \A delimiter matches only at the start of input, so next() returns the whole asset
		// as one token.
		String page = new Scanner(activity.getAssets().open("about.html"), "UTF-8").useDelimiter("\\A").next();
		assertTrue(page.contains("EveryTask"));
	}

	@Test
	public void upgradePurchaseEndsUnpaidWithItsMessage() {
		UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		Button upgrade = (Button) activity.findViewById(R.id.upgradeAppButton);
		assertTrue(upgrade.isEnabled());
		upgrade.performClick();
		shadowOf(getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		// The message is also the assertion's failure text, so a mismatch shows what the dialog
		// said.
		assertTrue(message, message.startsWith("Error: Error purchasing: "));
		assertFalse(UserPrefs.isPremiumUser(activity));
		assertFalse(UserPrefs.isEverytaskSyncUser(activity));
	}
}
