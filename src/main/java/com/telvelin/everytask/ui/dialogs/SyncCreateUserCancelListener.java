/*
 * Handles SyncCreateUserDialog's cancel button by dismissing without saving anything or refreshing
 * the host.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class SyncCreateUserCancelListener implements View.OnClickListener {
   final SyncCreateUserDialog dialog;

   SyncCreateUserCancelListener(SyncCreateUserDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onClick(View v) {
      dialog.dismiss();
   }

}
