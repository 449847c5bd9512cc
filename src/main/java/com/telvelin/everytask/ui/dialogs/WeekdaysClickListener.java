package com.telvelin.everytask.ui.dialogs;

import android.view.View;

/**
 * Opens the weekday picker; code 1 reaches onValuePicked as weekdayIndex.
 */
class WeekdaysClickListener implements View.OnClickListener {
   final RepeatDialog dialog;

   WeekdaysClickListener(RepeatDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onClick(View v) {
     SimpleListDialogFragment.showSimpleListDialog(1, dialog.getFragmentManager());
   }
}
