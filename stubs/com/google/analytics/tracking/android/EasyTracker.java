/*
 * Stand-in for the analytics library's EasyTracker; the same analytics as com.google.a.a.a.n
 * under another name, so events go to its tracker (logged locally, sent nowhere).
 */
package com.google.analytics.tracking.android;

public class EasyTracker {

	private static final EasyTracker tracker = new EasyTracker();

	public static EasyTracker getTracker() {
		return tracker;
	}

	public void sendEvent(String category, String action, String label, Long value) {
		com.google.a.a.a.n.b().a(category, action, label, value);
	}
}
