/*
 * Closes the notes dialog from its cancel button without calling saveNotes, so edited text is
 * never written.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class CancelNotesListener implements View.OnClickListener {
    final NotesEditDialog dialog;
    CancelNotesListener(final NotesEditDialog notesEditDialog) {
        this.dialog = notesEditDialog;
    }

    @Override
    public void onClick(final View v) {
        dialog.dismiss();
    }
}
