/*
 * Runs at application start: it fills the static provider authority from the package name, loads
 * the default shared preferences, starts the notification service, and sets the list fragment's
 * refresh-on-resume flag from whether filter items exist.
 */
package com.telvelin.everytask;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telvelin.everytask.ui.lists.GtdItemListFragment;
import com.telvelin.everytask.util.TaskHelper;
import com.telvelin.everytask.util.TaskManager;

public class EveryTask extends Application {

	public static String providerAuthority;
	private SharedPreferences preferences;
	
	@Override
	public void onCreate() {
		super.onCreate();
		providerAuthority = getPackageName() + ".provider";
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		TaskManager.startNotificationService(this);
		
		GtdItemListFragment.setRefreshOnResume(TaskHelper.hasFilterItems(this));
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
