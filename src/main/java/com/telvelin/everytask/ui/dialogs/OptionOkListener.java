/*
 * OK-button handler that saves the dialog's selection, then asks its listener to refresh, then
 * dismisses the dialog.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class OptionOkListener implements View.OnClickListener{

	final OptionDialog dialog;
	
	OptionOkListener(OptionDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.saveSelection();
		dialog.listener.onRefresh();
		dialog.dismiss();
		
	}

}
