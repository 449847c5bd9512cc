/*
 * Feeds a ViewPager one GtdItemListFragment per entry in the pages list, and titles each tab with
 * the string resource named by that entry's ListType.
 */
package com.telvelin.everytask.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telvelin.everytask.ListType;
import com.telvelin.everytask.ui.lists.GtdItemListFragment;

import java.util.List;

public class ProjectPagerAdapter extends FragmentPagerAdapter {

	private Context context;
	private List pages;

	public ProjectPagerAdapter(FragmentManager fm, List pages, Context context) {
		super(fm);
		this.context = context;
		this.pages = pages;
	}

	@Override
	public int getCount() {
		// The page count follows the list size, so the list must not change without the adapter
		// being notified.
		return this.pages.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Each fragment is built from its position alone; it is not given the ListType entry.
		return GtdItemListFragment.newInstance(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Every entry must be a ListType, or this cast throws ClassCastException.
		ListType pageinfo = (ListType) this.pages.get(position);
		return this.context.getString(pageinfo.getNameResId());
	}
}
