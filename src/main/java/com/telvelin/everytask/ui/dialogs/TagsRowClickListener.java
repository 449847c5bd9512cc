/*
 * Click handler for the filter summary's tags row that calls ListDialog.show for item type 4,
 * using the owning dialog's fragment manager.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class TagsRowClickListener implements View.OnClickListener {

	final FilterSummaryDialog fragment;

	TagsRowClickListener(FilterSummaryDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		// 4 is the tag item type
		ListDialog.show(4, fragment.getFragmentManager());

	}

}
