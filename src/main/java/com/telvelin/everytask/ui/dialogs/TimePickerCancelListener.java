/*
 * Closes the time picker without calling the host's onTimePicked.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;

class TimePickerCancelListener implements View.OnClickListener {
    
    final TimePickerDialog dialog;
    TimePickerCancelListener(TimePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
