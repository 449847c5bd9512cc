/*
 * Cancel button handler that only dismisses the filter summary dialog and writes nothing.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class FilterSummaryCancelListener implements View.OnClickListener {

	final FilterSummaryDialog fragment;

	FilterSummaryCancelListener(FilterSummaryDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.dismiss();

	}

}
