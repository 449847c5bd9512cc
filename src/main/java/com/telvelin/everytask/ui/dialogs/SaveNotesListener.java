/*
 * Save button for the notes dialog: saveNotes writes first, then the host refreshes, and the
 * dialog closes last.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class SaveNotesListener implements View.OnClickListener {
    final NotesEditDialog dialog;
    SaveNotesListener(final NotesEditDialog notesEditDialog) {
        this.dialog = notesEditDialog;
    }

    @Override
    public void onClick(final View v) {
        dialog.saveNotes();
        dialog.listener.onRefresh();
        dialog.dismiss();
    }
}
