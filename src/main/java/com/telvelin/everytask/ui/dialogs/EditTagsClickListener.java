/*
 * Click handler that opens ListItemsActivity from the OptionDialog with listTypeKey 4, the type
 * value that ItemSelectDialog treats as tags.
 */
package com.telvelin.everytask.ui.dialogs;

import android.content.Intent;
import android.view.View;

import com.telvelin.everytask.ui.ListItemsActivity;

class EditTagsClickListener implements View.OnClickListener{

	final OptionDialog dialog;
	
	EditTagsClickListener(OptionDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {

		Intent intent = new Intent(dialog.getActivity(), ListItemsActivity.class);
		intent.putExtra("listTypeKey", 4);		
		dialog.startActivity(intent);
	}

}
