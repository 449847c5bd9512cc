/*
 * Stand-in for the Dropbox Sync API's path (com.dropbox.sync.android, not available here): an
 * absolute path inside the account's folder, "/" being its root.
 */
package com.dropbox.sync.android;

public class DbxPath {

	private final String path;

	public DbxPath(String path) {
		if (path == null || !path.startsWith("/") || path.contains("/../") || path.endsWith("/..")) {
			throw new IllegalArgumentException("Invalid path: " + path);
		}
		this.path = path;
	}

	@Override
	public String toString() {
		return path;
	}
}
