/*
 * Stand-in for an error reporting service's reporter; the same crash reporting as com.a.a.d under
 * another name, so it hands the exception on to it (logged locally, sent nowhere).
 */
package com.errorreporting.core;

public final class ErrorReporter {

	private ErrorReporter() {
	}

	public static void report(Throwable t) {
		com.a.a.d.a(t);
	}
}
