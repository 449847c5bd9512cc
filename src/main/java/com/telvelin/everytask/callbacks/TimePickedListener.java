package com.telvelin.everytask.callbacks;

/**
 * Receives the hour (0-23) and minute picked in a time dialog.
 */
public interface TimePickedListener {
	void onTimePicked(int hour, int minute);
}
