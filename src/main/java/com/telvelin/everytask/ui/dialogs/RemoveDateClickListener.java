/*
 * Handles a click by passing zero to showDate on the DateTimeDialogFragment given at construction.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class RemoveDateClickListener implements View.OnClickListener {
   final DateTimeDialogFragment fragment;

   RemoveDateClickListener(DateTimeDialogFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v) {
      fragment.showDate(0L);
   }
}
