/*
 * On OK, passes the picker's current hour and minute to the host, then closes the dialog.
 */
package com.telvelin.everytask.ui.dialogs;

import android.view.View;
import android.widget.TimePicker;

class TimePickerOkListener implements View.OnClickListener {
    private final TimePicker picker;
    final TimePickerDialog dialog;
    TimePickerOkListener(TimePickerDialog dialog, TimePicker picker) {
        this.dialog = dialog;
        this.picker = picker;
    }

    @Override
    public void onClick(View v) {
        // The hour is in 0 to 23 form whatever the display mode, so 3:30 PM arrives as 15 and 30.
        dialog.listener.onTimePicked(picker.getCurrentHour(), picker.getCurrentMinute());
        dialog.dismiss();
    }
}
