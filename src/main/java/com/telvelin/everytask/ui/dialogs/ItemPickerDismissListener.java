/*
 * Button handler that dismisses the item picker and writes no selection changes.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class ItemPickerDismissListener implements View.OnClickListener {

	final ListDialog dialog;

	ItemPickerDismissListener(ListDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();

	}

}
