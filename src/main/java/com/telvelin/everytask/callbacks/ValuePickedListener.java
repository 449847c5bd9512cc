package com.telvelin.everytask.callbacks;

/**
 * Receives a choice made in a dialog as two numbers: what was chosen and the value it carries.
 */
public interface ValuePickedListener {
	void onValuePicked(int pickerType, int value);
}
