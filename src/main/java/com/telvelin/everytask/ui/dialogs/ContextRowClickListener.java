/*
 * Click handler for the filter summary's context row that calls ListDialog.show for item type 2,
 * using the owning dialog's fragment manager.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class ContextRowClickListener implements View.OnClickListener {

	final FilterSummaryDialog fragment;

	ContextRowClickListener(FilterSummaryDialog fragment) {
		this.fragment = fragment;

	}

	@Override
	public void onClick(View view) {
		// 2 is the context item type
		ListDialog.show(2, fragment.getFragmentManager());

	}

}
