/*
 * At construction, captures the process-wide default uncaught-exception handler and a log file
 * path inside an EveryTask folder on external storage; it neither installs a handler nor creates
 * the file.
 */
package com.telvelin.everytask.util;

import android.os.Environment;

import java.io.File;

public class SyncLogHandler {
	
	private String syncTag;

	private Thread.UncaughtExceptionHandler defaultHandler;
	private File logFile;
	
	public SyncLogHandler() {
		syncTag = syncTag;
	    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	    File root = new File(Environment.getExternalStorageDirectory(), "EveryTask");
	    logFile = new File(root, "SyncLogFile.sql");
	}
}
