package com.telvelin.everytask.ui;

import android.support.v4.view.ViewPager;

import com.telvelin.everytask.ListType;

/**
 * Keeps ProjectListActivity's current page index and list key in step with the pager.
 */
class ProjectPageChangeListener implements ViewPager.OnPageChangeListener {

	final ProjectListActivity activity;

	ProjectPageChangeListener(ProjectListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		return;
	}

	@Override
	public void onPageSelected(int position) {
		// This must run before currentPosition and currentList change, so the outgoing page's
		// action mode is ended.
		this.activity.finishCurrentActionMode();

		this.activity.currentPosition = position;
		// The lists list must hold ListType objects in pager order, or the cast fails.
		ListType pageinfo = (ListType) this.activity.lists.get(position);

		// now save the new page information.
		this.activity.currentList = pageinfo.getId();
	}
}
