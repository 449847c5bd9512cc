/*
 * Configures one widget. The widget host opens this screen when a widget is placed, and the
 * widget's settings button opens it later. It hosts ListWidgetConfigFragment for the widget id
 * taken from the launch intent. Accepting sends a refresh broadcast to whichever provider the
 * device uses, then returns RESULT_OK with the id. Backing out leaves the RESULT_CANCELED that was
 * set at start.
 */
package com.telvelin.everytask.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telvelin.everytask.R;
import com.telvelin.everytask.callbacks.RefreshListener;
import com.telvelin.everytask.ui.BaseThemedActivity;
import com.telvelin.everytask.ui.lists.ListWidgetConfigFragment;

public class WidgetConfigurationActivity extends BaseThemedActivity
{

	/**
	 * This stays 0 when the launch intent has no extras. 0 is INVALID_APPWIDGET_ID, so the
	 * activity then finishes.
	 */
	private int widgetId;
	private Fragment contentFragment;

	@Override  
	protected void onCreate(Bundle savedInstanceState)  
	{  
		super.onCreate(savedInstanceState);  

		setContentView(R.layout.appwidgetconfigure); 

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		ab.setTitle(getString(R.string.app_name));

		ab.setDisplayShowTitleEnabled(true);

		// Setting a canceled result first means leaving before accepting tells the host the widget
		// was not configured.
		setResult(RESULT_CANCELED);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// If they gave us an intent without the widget id, just bail.
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		else { 
			// After recreation the fragment manager restores the fragment itself, and adding it
			// again would duplicate it.
			if (savedInstanceState == null) {

				contentFragment = new ListWidgetConfigFragment();
				Bundle args = new Bundle();
				// The single id is passed under "widgetIds".
				args.putInt("widgetIds", widgetId);
				contentFragment.setArguments(args);
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.setCustomAnimations(android.R.anim.fade_in,
						android.R.anim.fade_out);
				ft.replace(R.id.fragment_configure, contentFragment).commit();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Create the accept menu item.
		menu.add(Menu.NONE, 0, Menu.NONE, "Set Widget Configuration")
				.setIcon(R.drawable.ic_navigation_accept).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			notifyAndFinish();
			break;
		default:
			break;
		}

		return false;
	}

	private void notifyAndFinish() {
		// Devices flagged isFroyoOrLower use AppWidget, which gets a REFRESH for this one widget.
		// Others use ListWidgetProvider, where updateviews=1 rebuilds the views of all its
		// widgets.
		if (getResources().getBoolean(R.bool.isFroyoOrLower)) {
			Intent updateIntent = new Intent(this, AppWidget.class);
			updateIntent.putExtra("widgetIds",
					widgetId);
			updateIntent
					.setAction(com.telvelin.everytask.appwidget.AppWidget.REFRESH_ACTION);
			sendBroadcast(updateIntent);

		} else {
			Intent updateIntent = new Intent(com.telvelin.everytask.appwidget.ListWidgetProvider.ACTION_APPWIDGET_UPDATE);
			updateIntent.putExtra("updateviews", 1);
			sendBroadcast(updateIntent);
		}

		Intent resultValue = new Intent();
		// The result must carry the widget id for the host to finish adding the widget.
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}

	@Override
	public void onRefresh() {
		((RefreshListener) getSupportFragmentManager().findFragmentById(
				R.id.fragment_configure)).onRefresh();
	}


}
