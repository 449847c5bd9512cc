/*
 * Supplies the Dropbox write step for JsonExporter. It opens a file of the given name at the
 * Dropbox root of one account, creating it if it is missing, replaces its contents with the output
 * and then closes it.
 */
package com.telvelin.everytask.util;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dropbox.sync.android.DbxAccount;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;

import java.io.IOException;

public class DropboxJsonExporter extends JsonExporter {
	
	private DbxFile currentFile;
	private DbxAccount account;
	  
	private final Object lock = new Object();
	
	public DropboxJsonExporter(SQLiteDatabase db, DbxAccount account) {
		super(db);
		this.account = account;
	}
	
	@Override
	protected void writeFile(String output, String filename) throws IOException {
		// open the file on Dropbox, creating it if it does not exist
		try {
			DbxFileSystem dbxFs = DbxFileSystem.forAccount(account);
			// Blocks until the first sync finishes, so open finds a file already on the server
			// instead of creating it again.
			dbxFs.awaitFirstSync();
			
			DbxPath path = new DbxPath("/" + filename);
			 try {
			        currentFile = dbxFs.open(path);
			  } catch (DbxException.NotFound notFound) {
			        currentFile = dbxFs.create(path);
			 }
		}
		catch(DbxException exc) {
			Log.e("EveryTaskBackupRestore", "failed to open or create file.", exc);
			// Open failures are logged and rethrown; DbxException passes through the declared
			// IOException.
			throw exc;
		}
		
        synchronized(lock) {
        	try {
				currentFile.writeString(output);
			} catch (IOException e) {
				Log.e("EveryTaskBackupRestore", "failed to write to file", e);
				throw e;
			} finally {
				// The file is closed even when writing fails, and currentFile is cleared only
				// after a successful write.
				currentFile.close();
			}
          	Log.d("EveryTaskBackupRestore", "write done");
          	currentFile = null;
        }
		
	}
}
