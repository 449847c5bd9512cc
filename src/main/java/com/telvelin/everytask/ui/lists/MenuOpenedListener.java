/*
 * When the sliding menu finishes opening, moves focus to the fragment's hidden focus holder so the
 * search box is not left focused.
 */
package com.telvelin.everytask.ui.lists;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

class MenuOpenedListener implements SlidingMenu.OnOpenedListener {
	final FilterMenuFragment fragment;

	MenuOpenedListener(FilterMenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onOpened() {
		fragment.focusHolder.requestFocus();
	}

}
