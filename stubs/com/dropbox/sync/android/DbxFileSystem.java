/*
 * Stand-in for the Dropbox Sync API's file system (com.dropbox.sync.android, not available here):
 * the files of the account's local folder (see DbxAccountManager).
 */
package com.dropbox.sync.android;

import java.io.File;
import java.io.IOException;

public class DbxFileSystem {

	private final File root;

	private DbxFileSystem(File root) {
		this.root = root;
	}

	public static DbxFileSystem forAccount(DbxAccount account) throws DbxException {
		if (account == null) {
			throw new DbxException("No linked Dropbox account.");
		}
		return new DbxFileSystem(account.root);
	}

	/** The local folder is always in sync. */
	public void awaitFirstSync() throws DbxException {
		if (!root.isDirectory() && !root.mkdirs()) {
			throw new DbxException("Dropbox folder unavailable: " + root);
		}
	}

	private File file(DbxPath path) {
		return new File(root, path.toString().substring(1));
	}

	public DbxFile open(DbxPath path) throws DbxException {
		File file = file(path);
		if (!file.isFile()) {
			throw new DbxException.NotFound(path + " not found");
		}
		return new DbxFile(file);
	}

	public DbxFile create(DbxPath path) throws DbxException {
		File file = file(path);
		try {
			file.getParentFile().mkdirs();
			if (!file.createNewFile()) {
				throw new DbxException(path + " already exists");
			}
		} catch (IOException ex) {
			throw new DbxException(ex.getMessage());
		}
		return new DbxFile(file);
	}
}
