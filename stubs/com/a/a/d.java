/*
 * Stand-in for the crash reporting library's entry point (shortened name com.a.a.d): start,
 * exceptions, log lines and the user id. Nothing is sent anywhere; everything is written to the
 * local log under the tag "CrashReport".
 */
package com.a.a;

import android.content.Context;
import android.util.Log;

public final class d {

	private static final String TAG = "CrashReport";

	private static String userId;

	private d() {
	}

	/** Starts the reporter for the app. */
	public static void a(Context context) {
		Log.i(TAG, "started for " + context.getPackageName());
	}

	/** Reports a caught exception. */
	public static void a(Throwable t) {
		Log.e(TAG, "exception" + (userId != null ? " (user " + userId + ")" : ""), t);
	}

	/** Logs a line with the given priority (android.util.Log levels). */
	public static void a(int priority, String tag, String msg) {
		Log.println(priority, tag, msg);
	}

	/** Sets the user id attached to later reports. */
	public static void c(String id) {
		userId = id;
	}
}
