package com.telvelin.everytask.ui.dialogs;

import android.view.View;

/**
 * Opens the period type picker; code 3 reaches onValuePicked as periodType.
 */
class PeriodTypesClickListener implements View.OnClickListener {
   final RepeatDialog dialog;

   PeriodTypesClickListener(RepeatDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onClick(View v) {
     SimpleListDialogFragment.showSimpleListDialog(3, dialog.getFragmentManager());
   }
}
