/*
 * Keeps GTDItemListActivity in step with the pager. Only page selection is handled; the two scroll
 * callbacks are intentionally empty.
 */
package com.telvelin.everytask.ui;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final GTDItemListActivity activity;

    PageChangeListener(GTDItemListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // onPageChanged and finishCurrentActionMode run before currentList and currentPosition change, so
        // while they run those fields still describe the previous page.
        this.activity.onPageChanged(position);
        this.activity.finishCurrentActionMode();
        // position indexes categories directly, so the array needs an entry for every pager page.
        this.activity.currentList = this.activity.categories[position].getId();
        this.activity.currentPosition = position;
    }
}
