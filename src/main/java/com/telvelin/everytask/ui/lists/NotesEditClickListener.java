/*
 * Clicking the attached view opens the notes editing dialog for the detail fragment's current
 * item.
 */
package com.telvelin.everytask.ui.lists;

import android.view.View;

import com.telvelin.everytask.ui.dialogs.NotesEditDialog;

	class NotesEditClickListener implements View.OnClickListener {

		final ItemDetailFragment fragment;

        NotesEditClickListener(ItemDetailFragment fragment) {
			this.fragment = fragment;

		}

		
		@Override
		public void onClick(View v) {
			
			// Reads itemId at click time, so it follows whichever item the fragment holds then.
			NotesEditDialog.show(
					fragment.getFragmentManager(), fragment.itemId, 1);
					
		}

	}
