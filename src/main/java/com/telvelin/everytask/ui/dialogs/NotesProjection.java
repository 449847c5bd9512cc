/*
 * Projection naming only the notes column of an item.
 */
package com.telvelin.everytask.ui.dialogs;

interface NotesProjection {
    final static String[] projection = new String[] { "notes" };
}
