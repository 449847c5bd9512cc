/*
 * Turns horizontal drags on the calendar into simulated button presses. Scroll distance is
 * accumulated in calendarView.scrollDistance, and once it passes 100 pixels the listener taps the centre
 * of the next or previous button through handleTap.
 */
package com.telvelin.everytask.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class CalendarScrollListener extends GestureDetector.SimpleOnGestureListener {
    final CalendarView calendarView;

    CalendarScrollListener(CalendarView calendarView) {
        this.calendarView = calendarView;
    }

    @Override
    public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // need to change scroll direction?
        if ( (distanceX < 0 && calendarView.scrollDistance > 0) || (distanceX > 0 && calendarView.scrollDistance < 0) ) {
            calendarView.scrollDistance = 0;
        }

        // Example: distanceX values of 40, 40 and 40 leave scrollDistance at 120. The fourth event sees
        // 120 > 100, taps next, sets ignoreTap and resets scrollDistance to zero. Positive distances,
        // from the finger moving left, go to next; negative ones go to previous.
        if (Math.abs(calendarView.scrollDistance) > 100) {
            if (calendarView.scrollDistance > 0) {
                calendarView.handleTap(calendarView.nextButtonX + calendarView.nextButtonWidth / 2, calendarView.nextButtonY + calendarView.nextButtonHeight / 2);
            }
            else {
                calendarView.handleTap(calendarView.prevButtonX + calendarView.prevButtonWidth / 2, calendarView.prevButtonY + calendarView.prevButtonHeight / 2);
            }
            calendarView.ignoreTap = true;
            calendarView.scrollDistance = 0;
        }
        else calendarView.scrollDistance += distanceX;

        return true;
    }
}
