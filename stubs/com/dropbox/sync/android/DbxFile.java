/*
 * Stand-in for the Dropbox Sync API's open file (com.dropbox.sync.android, not available here): a
 * file of the account's local folder (see DbxAccountManager), read and written as UTF-8 text.
 */
package com.dropbox.sync.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;

public class DbxFile {

	private final File file;
	private boolean closed;

	DbxFile(File file) {
		this.file = file;
	}

	private void checkOpen() throws DbxException {
		if (closed) {
			throw new DbxException("File is closed: " + file.getName());
		}
	}

	public void writeString(String data) throws IOException {
		checkOpen();
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public String readString() throws IOException {
		checkOpen();
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** The local file is always the newest version. */
	public void update() throws DbxException {
		checkOpen();
	}

	public void close() {
		closed = true;
	}
}
