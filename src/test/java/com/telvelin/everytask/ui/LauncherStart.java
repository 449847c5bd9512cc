/*
 * Resolves the manifest's launcher activity through the package manager and starts it under
 * Robolectric. It then prints a report of the pager's page titles, the current page's title, and
 * the rows page 0 lists or page 0's empty text. The report is printed before the asserts, so it
 * appears even when the expected 8 pages or starting page 0 do not hold.
 */
package com.telvelin.everytask.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelin.everytask.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command: starts the activity the manifest's MAIN/LAUNCHER intent names, on the host
 * (Robolectric), and prints the pages and what the first page lists.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// The query is limited to this package and the first match is taken; get(0) throws if no
		// activity matches.
		ResolveInfo info = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
		// Making the intent explicit for the resolved class gives the built activity the same
		// launch intent, action and category included.
		launch.setClassName(context, info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ViewPager pager = (ViewPager) activity.findViewById(R.id.gtd_list_pager);
		StringBuilder out = new StringBuilder("Started " + info.activityInfo.name + "\nPages:");
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			out.append(' ').append(pager.getAdapter().getPageTitle(i));
		}
		out.append("\n== ").append(pager.getAdapter().getPageTitle(pager.getCurrentItem()));
		// The cast assumes the launcher activity is GTDItemListActivity; page 0 is found by its
		// pager fragment tag.
		View page = ((GTDItemListActivity) activity).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.gtd_list_pager + ":0").getView();
		ListView list = (ListView) page.findViewById(android.R.id.list);
		// The page's loader runs on a background thread; waits (up to ~5 s) for its cursor.
		for (int i = 0; i < 250 && ((CursorAdapter) list.getAdapter()).getCursor() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are built with getView from the adapter rather than taken from the ListView's
			// children, so every row is reported whether or not it was laid out.
			View row = list.getAdapter().getView(i, null, list);
			out.append("\n- ").append(((TextView) row.findViewById(R.id.gtd_list_item_name)).getText());
		}
		// For an empty page 0, the text of main_list_empty_text is reported in brackets instead of
		// rows.
		if (list.getCount() == 0) {
			out.append("\n(").append(((TextView) page.findViewById(R.id.main_list_empty_text)).getText()).append(')');
		}
		System.out.println(out);
		assertEquals(8, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
	}
}
