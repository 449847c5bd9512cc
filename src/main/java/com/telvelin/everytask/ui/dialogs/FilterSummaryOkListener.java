/*
 * OK button handler that only dismisses the summary dialog, since the picker dialogs save each
 * change themselves.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class FilterSummaryOkListener implements View.OnClickListener {

	final FilterSummaryDialog fragment;

	FilterSummaryOkListener(FilterSummaryDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.dismiss();

	}

}
