/*
 * Dialog button handler that finishes the GTDItemListActivity whichever button was pressed,
 * ignoring both the dialog and the button index.
 */
package com.telvelin.everytask.ui;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final GTDItemListActivity activity;

    FinishOnClickListener(GTDItemListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
