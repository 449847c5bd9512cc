package com.telvelin.everytask.ui.dialogs;

import android.view.View;

/**
 * Opens the from period picker; code 4 reaches onValuePicked as fromPeriod.
 */
class FromDateClickListener implements View.OnClickListener {
   final RepeatDialog dialog;

   FromDateClickListener(RepeatDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onClick(View v) {
     SimpleListDialogFragment.showSimpleListDialog(4, dialog.getFragmentManager());
   }
}
