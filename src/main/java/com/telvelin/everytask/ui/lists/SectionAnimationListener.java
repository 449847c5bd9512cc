package com.telvelin.everytask.ui.lists;

import android.view.animation.Animation;

import com.telvelin.everytask.R;

/**
 * Swaps the collapse/expand icon once the section animation ends.
 */
class SectionAnimationListener implements Animation.AnimationListener {

	final ItemDetailFragment fragment;

	SectionAnimationListener(ItemDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// detailsCollapsed is read at the end, so it must already hold the new state when the
		// animation starts.
		if (fragment.detailsCollapsed) {
			fragment.expandIndicator
					.setBackgroundResource(R.drawable.ic_navigation_collapse);

		} else {
			fragment.expandIndicator
					.setBackgroundResource(R.drawable.ic_navigation_expand);
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

}
