/*
 * Click handler that opens ListItemsActivity from the OptionDialog with listTypeKey 2, the type
 * value that ItemSelectDialog treats as contexts.
 */
package com.telvelin.everytask.ui.dialogs;

import android.content.Intent;
import android.view.View;

import com.telvelin.everytask.ui.ListItemsActivity;

class EditContextsClickListener implements View.OnClickListener{

	final OptionDialog dialog;
	
	EditContextsClickListener(OptionDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		Intent intent = new Intent(dialog.getActivity(), ListItemsActivity.class);
		intent.putExtra("listTypeKey", 2);		
		dialog.startActivity(intent);
	}
}
