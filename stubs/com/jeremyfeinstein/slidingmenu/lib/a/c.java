/*
 * Stand-in for the sliding menu library's fragment activity base (shortened name
 * com.jeremyfeinstein.slidingmenu.lib.a.c), on ActionBarSherlock's SherlockFragmentActivity. It
 * makes the SlidingMenu in onCreate, so the menu views set with c(layout) and the SlidingMenu's
 * setSecondaryMenu are found by findViewById (and fragments can go into them) from then on; in
 * onPostCreate the SlidingMenu takes the content view's place, with the action bar sliding along
 * or not as a(boolean) says. Shortened names: c(layout) set the menu, f() the SlidingMenu,
 * a(boolean) slide the action bar, g() toggle, h() show the content, i() show the secondary menu.
 */
package com.jeremyfeinstein.slidingmenu.lib.a;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class c extends SherlockFragmentActivity {

	private SlidingMenu slidingMenu;
	private boolean slidingActionBar = true;
	private boolean attached;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (!attached) {
			attached = true;
			slidingMenu.attachToActivity(this, slidingActionBar ? SlidingMenu.SLIDING_WINDOW : SlidingMenu.SLIDING_CONTENT);
		}
	}

	@Override
	public View findViewById(int id) {
		View view = super.findViewById(id);
		if (view == null && slidingMenu != null) {
			view = slidingMenu.findViewById(id);
		}
		return view;
	}

	/** Sets the behind menu's content from a layout. */
	public void c(int layout) {
		slidingMenu.setMenu(getLayoutInflater().inflate(layout, null));
	}

	public SlidingMenu f() {
		return slidingMenu;
	}

	/** Whether the action bar slides with the content; only before onPostCreate. */
	public void a(boolean slides) {
		if (attached) {
			throw new IllegalStateException("enableSlidingActionBar must be called in onCreate.");
		}
		slidingActionBar = slides;
	}

	public void g() {
		slidingMenu.toggle();
	}

	public void h() {
		slidingMenu.b();
	}

	public void i() {
		slidingMenu.showSecondaryMenu();
	}
}
