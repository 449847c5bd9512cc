/*
 * OK button handler that passes the picker's current value, with the fixed first argument 2, to
 * the dialog's ValuePickedListener, then dismisses.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class NumberPickerOkListener implements View.OnClickListener {

	final NumberPickerDialog dialog;

	NumberPickerOkListener(NumberPickerDialog numberPickerDialog) {
		dialog = numberPickerDialog;
	}

	@Override
	public void onClick(View v) {
		// The value is reported before dismiss, while the picker view still exists.
		dialog.listener.onValuePicked(2, dialog.picker.getValue());
		dialog.dismiss();
		
	}

}
