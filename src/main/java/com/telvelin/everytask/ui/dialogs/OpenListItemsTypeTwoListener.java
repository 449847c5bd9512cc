package com.telvelin.everytask.ui.dialogs;

import android.content.Intent;
import android.view.View;

import com.telvelin.everytask.ui.ListItemsActivity;

/**
 * Opens the list items screen with listTypeKey 2, the same code ItemSelectDialog uses for
 * contexts.
 */
class OpenListItemsTypeTwoListener implements View.OnClickListener{

	final OptionDialog dialog;
	
	OpenListItemsTypeTwoListener(OptionDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		Intent intent = new Intent(dialog.getActivity(), ListItemsActivity.class);
		intent.putExtra("listTypeKey", 2);		
		dialog.startActivity(intent);
	}
}
