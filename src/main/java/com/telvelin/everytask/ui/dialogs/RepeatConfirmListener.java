/*
 * Handles RepeatDialog's positive button: saveRepeat writes the settings first, so the host's
 * refresh sees them, then the dialog dismisses.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class RepeatConfirmListener implements View.OnClickListener {
   final RepeatDialog dialog;

   RepeatConfirmListener(RepeatDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onClick(View v) {
      // save the repeat settings, refresh and dismiss dialog

      dialog.saveRepeat();
      dialog.listener.onRefresh();
      dialog.dismiss();

   }

}
