package com.telvelin.everytask.callbacks;

/**
 * Receives a pair of numbers picked in a dialog, such as an hour and a minute.
 */
public interface ItemSwapListener {
	void onItemSwapped(int position1, int position2);
}
