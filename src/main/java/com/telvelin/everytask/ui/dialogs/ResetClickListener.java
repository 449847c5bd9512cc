package com.telvelin.everytask.ui.dialogs;

import android.view.View;

/**
 * Passes 0L to showDate when clicked.
 */
class ResetClickListener implements View.OnClickListener {
   final DateTimeDialogFragment fragment;

   ResetClickListener(DateTimeDialogFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v) {
      fragment.showDate(0L);
   }
}
