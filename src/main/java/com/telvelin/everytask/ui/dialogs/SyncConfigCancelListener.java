/*
 * Handles SyncConfigDialog's cancel button by dismissing without saving the fields or refreshing
 * the host.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class SyncConfigCancelListener implements View.OnClickListener {
   final SyncConfigDialog dialog;

   SyncConfigCancelListener(SyncConfigDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onClick(View v) {
      dialog.dismiss();
   }

}
