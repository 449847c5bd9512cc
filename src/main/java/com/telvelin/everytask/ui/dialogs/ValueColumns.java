/*
 * Projection of id and value; SortListDialog reads the id at position 0.
 */
package com.telvelin.everytask.ui.dialogs;

interface ValueColumns {
   String[] projection = {
         "_id",
         "value"

   };
}
