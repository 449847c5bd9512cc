/*
 * Loads a backup from the Dropbox file /EveryTaskBackup as soon as it is constructed and passes
 * the text to loadSection for the gtdappdb.sqlite section. Failures don't throw; they are stored
 * in error, which getError returns and which stays empty on success.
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

public class DropboxJsonImporter extends JsonImporter {
	
	private DbxFile currentFile;
	private DbxAccount account;
	protected String error;
	  
	private final Object lock = new Object();
	
	public DropboxJsonImporter(SQLiteDatabase db, DbxAccount account) {
		super(db);
		this.account = account;
		error = "";
		// readFile may return an exception message in place of the file text, so the section is
		// loaded only while error is still empty.
		String data = readFile("EveryTaskBackup");
		if(error.isEmpty()) {
			loadSection("gtdappdb.sqlite", data);
		}
		
	}
	
	public String getError() {
		return error;		
	}
	
	private String readFile(String filename) {
		String data = null;
		// open the backup file on Dropbox
		try {
			DbxFileSystem dbxFs = DbxFileSystem.forAccount(account);
			// Waits for the first sync, so a backup already on the server is found rather than
			// reported missing.
			dbxFs.awaitFirstSync();
			
			DbxPath path = new DbxPath("/" + filename);
			 try {
			        currentFile = dbxFs.open(path);
			  } catch (DbxException.NotFound notFound) {
			        error = notFound.getMessage();
					return notFound.getMessage();
			 }
		}
		catch(DbxException exc) {
			error = exc.getMessage();
			Log.e("DataJsonImporter", "failed to open or create file.", exc);
			return error;
		}
		
        synchronized(lock) {
        	if(currentFile == null) {
        		error = "error loading file";
        		return data;
        	}
        	
    		try {
				// update pulls in the newest server version, if one is ready, before the contents
				// are read.
				currentFile.update();
			} catch (DbxException e) {
				error = e.getMessage();
				Log.e("DataJsonImporter", "failed to update file", e);
				currentFile.close();
				return data;
			}
        	
        	Log.d("DataJsonImporter", "starting read");
        	try {
				data = currentFile.readString();
			} catch (IOException e) {
				error = e.getMessage();
				Log.e("DataJsonImporter", "failed to read file", e);
				currentFile.close();
				return data;
			}
        	Log.d("DataJsonImporter", "read done");
        	currentFile.close();
          	currentFile = null;
        }
        return data;
	}
}
