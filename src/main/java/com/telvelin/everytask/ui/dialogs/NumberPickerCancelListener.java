/*
 * Cancel button handler for NumberPickerDialog that dismisses the dialog without reporting any
 * value to its listener.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class NumberPickerCancelListener implements View.OnClickListener {

	final NumberPickerDialog dialog;

	NumberPickerCancelListener(NumberPickerDialog numberPickerDialog) {
		dialog = numberPickerDialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		
	}

}
