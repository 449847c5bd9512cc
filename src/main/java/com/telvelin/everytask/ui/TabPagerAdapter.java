/*
 * Supplies the list screen's pager with eight fixed pages. Positions 0 to 6 are
 * GtdItemListFragment instances built for their position, and position 7 is a HorizonsFragment.
 * Each page title is the string named by the ListType at the same index.
 */
package com.telvelin.everytask.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telvelin.everytask.ListType;
import com.telvelin.everytask.ui.lists.GtdItemListFragment;
import com.telvelin.everytask.ui.lists.HorizonsFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private ListType[] tabs;
    private Context context;

    public TabPagerAdapter(FragmentManager fm, ListType[] tabs, Context context) {
        super(fm);
        this.context = context;
        this.tabs = tabs;
    }

    @Override
    public int getCount() {
        // The count is fixed at 8 whatever tabs.length is, so tabs needs at least eight entries or
        // getPageTitle runs past the array.
        return 8;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
        case 7:
            return new HorizonsFragment();
        default:
            // newInstance receives the raw pager position, so the fragment's list choice follows
            // the tab order.
            return GtdItemListFragment.newInstance(position);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int resId = tabs[position].getNameResId();
        return context.getString(resId);
    }
}
