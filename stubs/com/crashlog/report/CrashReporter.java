/*
 * Stand-in for a crash log service's reporter; the same crash reporting as com.a.a.d under
 * another name, so it hands the exception on to it (logged locally, sent nowhere).
 */
package com.crashlog.report;

public final class CrashReporter {

	private CrashReporter() {
	}

	public static void sendException(Throwable t) {
		com.a.a.d.a(t);
	}
}
