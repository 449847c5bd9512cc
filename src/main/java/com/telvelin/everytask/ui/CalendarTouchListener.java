/*
 * Forwards each touch event on the view to the supplied GestureDetector and returns its result. A
 * touch counts as consumed only when the detector reports that it handled it.
 */
package com.telvelin.everytask.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class CalendarTouchListener implements View.OnTouchListener {
    final CalendarView calendarView;
    private final GestureDetector gestureDetector;

    CalendarTouchListener(CalendarView calendarView, GestureDetector gestureDetector) {
        this.calendarView = calendarView;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
