/*
 * Records uncaught exceptions. Each crash's stack trace is printed into a string and written to a
 * timestamped .stacktrace file when a log directory is set. The exception is then passed to the
 * handler that was the process default when this object was built, so normal crash handling still
 * runs.
 */
package com.telvelin.everytask;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashLogger implements UncaughtExceptionHandler {

	private UncaughtExceptionHandler defaultHandler;
	private String logDirectory;
	
	public CrashLogger(String logDirectory) {
		this.logDirectory = logDirectory;
		// Captured at construction, so the chain forwards to whichever handler was default before
		// this one is installed.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);

		// The pattern joins day, month, year, hour, minute and second with no separators. Two
		// crashes in the same second therefore get the same filename, and FileWriter without
		// append replaces the earlier file.
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
		Date now = new Date();
		String timestamp = sdf.format(now);
		
		e.printStackTrace(printWriter);
		String stacktrace = result.toString();

		printWriter.close();

		String filename = timestamp + ".stacktrace";
		
		if (logDirectory != null) {
			writeStackTrace(stacktrace, filename);
		}
		defaultHandler.uncaughtException(t, e);
	}

	private void writeStackTrace(String stacktrace, String filename) {
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(logDirectory + "/" + filename));
			try {
				writer.write(stacktrace);
				writer.flush();
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}

}
