/*
 * Stand-in for the analytics library's entry point (shortened name com.google.a.a.a.n, the same
 * service EasyTracker names). a() gives the activity tracker (a(Activity) start, b(Activity)
 * stop); b() gives the event tracker ah. Nothing is sent: hits end in the local log (see ae).
 */
package com.google.a.a.a;

import android.app.Activity;

public class n {

	private static n instance;
	private static ah tracker;

	private int started;

	public static synchronized n a() {
		if (instance == null) {
			instance = new n();
		}
		return instance;
	}

	public static synchronized ah b() {
		if (tracker == null) {
			tracker = new ah();
		}
		return tracker;
	}

	/** Activity start: counts it and sends an app view hit for it. */
	public void a(Activity activity) {
		started++;
		b().a(activity);
	}

	/** Activity stop. */
	public void b(Activity activity) {
		if (started > 0) {
			started--;
		}
	}
}
