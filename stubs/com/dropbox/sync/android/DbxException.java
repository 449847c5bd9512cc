/*
 * Stand-in for the Dropbox Sync API's exception (com.dropbox.sync.android, not available here):
 * failures of the local-folder replacement (see DbxAccountManager).
 */
package com.dropbox.sync.android;

import java.io.IOException;

public class DbxException extends IOException {

	public DbxException(String message) {
		super(message);
	}

	/** The path does not exist. */
	public static class NotFound extends DbxException {

		public NotFound(String message) {
			super(message);
		}
	}
}
