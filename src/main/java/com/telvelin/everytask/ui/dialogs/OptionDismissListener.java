/*
 * Button handler that dismisses the option dialog without doing anything else.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class OptionDismissListener implements View.OnClickListener {

	final OptionDialog dialog;

	OptionDismissListener(OptionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();

	}

}
