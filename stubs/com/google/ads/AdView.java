/*
 * Stand-in for the ad library's banner view (com.google.ads.AdView). The app never creates one;
 * a() (destroy) only drops whatever it holds. No ads are loaded.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Destroys the view. */
	public void a() {
		removeAllViews();
	}
}
