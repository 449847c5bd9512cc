/*
 * Settings screen that loads one of four preference layouts based on the user's ad-free, sync and
 * premium flags, and keeps the list activity's sync retained while it is visible.
 */
package com.telvelin.everytask.ui;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.telvelin.everytask.R;
import com.telvelin.everytask.util.UserPrefs;

public class GTDAppPreferences extends SherlockPreferenceActivity 
		implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Applied in onCreate before super.onCreate, so a new value affects only screens created after
	 * it is set.
	 */
	public static int theme = R.style.GTDAppTheme;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setTheme(theme);
		
		super.onCreate(savedInstanceState);
		// Ad-free users get a sync layout, using the everytask sync variant for sync users;
		// otherwise premium users get the everytask sync layout and all others the upgrade layout.
		if (UserPrefs.isAdFree(this))
		{
			if (UserPrefs.isEverytaskSyncUser(this))
			{
				addPreferencesFromResource(R.xml.settings_sync_with_everytask_sync);
			}
			else
			{
				addPreferencesFromResource(R.xml.settings_sync);
			}
		}
		else
		{
			if (UserPrefs.isPremiumUser(this))
			{
				addPreferencesFromResource(R.xml.settings_sync_everytask);
			}
			else
			{
				addPreferencesFromResource(R.xml.settings_upgrade);
			}
		}
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getWindow().getDecorView().setBackgroundColor(Color.WHITE);
	}

	/**
	 * Every menu item, including home, navigates up to the parent activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		NavUtils.navigateUpFromSameTask(this);
		return true;
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) 
	{
		
	}
	
	@Override
	protected void onStart() 
	{
	  super.onStart();
	  // onStart retains sync and onStop releases it, so each visible period makes one matching
	  // pair of calls.
	  GTDItemListActivity.retainSync();
	}
	
	@Override
	protected void onStop() 
	{
	  super.onStop();
	  GTDItemListActivity.releaseSyncWhenIdle(this);
	}
}
