package com.telvelin.everytask.callbacks;

/**
 * Told to reload what it shows after its data changed.
 */
public interface RefreshListener {
	void onRefresh();
}
