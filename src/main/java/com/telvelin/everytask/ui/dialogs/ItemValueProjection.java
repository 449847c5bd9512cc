/*
 * Columns for one list entry: row id, its type id, then its text at index 2.
 */
package com.telvelin.everytask.ui.dialogs;

interface ItemValueProjection {
    final static String[] projection = new String[] { "_id", "item_type_id",
            "value" };
}
