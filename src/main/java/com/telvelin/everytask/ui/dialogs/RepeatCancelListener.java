/*
 * Handles RepeatDialog's negative button: clearRepeat writes the change first, so the host's
 * refresh sees the updated row, then the dialog dismisses.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class RepeatCancelListener implements View.OnClickListener {
   final RepeatDialog dialog;

   RepeatCancelListener(RepeatDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onClick(View v) {
      // turn repeating off, refresh and dismiss dialog

      dialog.clearRepeat();
      dialog.listener.onRefresh();
      dialog.dismiss();

   }

}
