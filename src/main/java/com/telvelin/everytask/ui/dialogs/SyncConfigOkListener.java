/*
 * Handles SyncConfigDialog's OK button: it saves the credentials before refreshing the host
 * activity and dismissing the dialog.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class SyncConfigOkListener implements View.OnClickListener {
   final SyncConfigDialog dialog;

   SyncConfigOkListener(SyncConfigDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onClick(View v) {
      dialog.saveSyncConfig();
      dialog.listener.onRefresh();
      dialog.dismiss();
   }

}
