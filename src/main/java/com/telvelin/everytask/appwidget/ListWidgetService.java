/*
 * Gives the widget host a WidgetListFactory per service intent, passing the intent so the factory
 * can read which widget it serves.
 */
package com.telvelin.everytask.appwidget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

/**
 * Provides the Adapter (List) for the AppWidget ListView
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ListWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new WidgetListFactory(this, getApplicationContext(), intent);
	}

}
