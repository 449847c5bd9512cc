/*
 * Columns NotesEditDialog reads by position when a row is an item rather than a list entry.
 */
package com.telvelin.everytask.ui.dialogs;

interface ItemTextFieldsProjection {
    final static String[] projection = new String[] { "notes", "waiting_for",
            "outcomes" };
}
