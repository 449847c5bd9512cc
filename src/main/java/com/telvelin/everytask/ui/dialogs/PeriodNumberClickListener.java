/*
 * Opens a picker for the period number row: the list picker with code 2 when the period type is 5,
 * otherwise a number picker.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class PeriodNumberClickListener implements View.OnClickListener {
   final RepeatDialog dialog;

   PeriodNumberClickListener(RepeatDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onClick(View v) {
     if (dialog.periodType == 5) {
        SimpleListDialogFragment.showSimpleListDialog(2, dialog.getFragmentManager());
     } else {
        NumberPickerDialog.show(dialog.getFragmentManager(), 0L);
     }
   }
}
