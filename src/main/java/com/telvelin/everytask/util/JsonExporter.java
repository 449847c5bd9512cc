/*
 * Writes four database tables into one JSON document and saves it as a file named EveryTaskBackup.
 * exportAll turns each table into an array with exportTable, nests the arrays under the database
 * file name and hands the text to writeFile. writeFile is protected and can be overridden to send
 * the text elsewhere.
 */
package com.telvelin.everytask.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonExporter {
	
	protected SQLiteDatabase database;
	/**
	 * Folder for writeFile; the one-argument constructor leaves it null, and java.io.File then
	 * resolves the file name on its own.
	 */
	private File backupDir;
	
	public JsonExporter(SQLiteDatabase db) {
		database = db;
	}
	
	public JsonExporter(SQLiteDatabase db, File dir) {
		database = db;
		backupDir = dir;
	}
	
	public void exportAll() throws IOException, JSONException {
		// the same tables JsonImporter restores, under the same section name
		JSONObject section = new JSONObject();
		section.put("FilterItems", exportTable("FilterItems"));
		section.put("GTDItemProperty", exportTable("GTDItemProperty"));
		section.put("GTDItems", exportTable("GTDItems"));
		section.put("ListItems", exportTable("ListItems"));
		
		JSONObject root = new JSONObject();
		root.put("gtdappdb.sqlite", section);
		writeFile(root.toString(), "EveryTaskBackup");
	}
	
	private JSONArray exportTable(String table) throws JSONException {
		Log.i("DataJsonExporter", "Exporting table " + table);
		JSONArray jsonTable = new JSONArray();
		Cursor cursor = database.query(table, null, null, null, null, null, null);
		try {
			// one object per record with every column; NULL columns are left out so they stay
			// NULL on import
			while (cursor.moveToNext()) {
				JSONObject record = new JSONObject();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// The type is checked per cell because SQLite columns can hold mixed types;
					// integers go out as JSON numbers, e.g. 5 rather than "5".
					switch (cursor.getType(i)) {
						case Cursor.FIELD_TYPE_NULL:
							break;
						case Cursor.FIELD_TYPE_INTEGER:
							record.put(cursor.getColumnName(i), cursor.getLong(i));
							break;
						case Cursor.FIELD_TYPE_FLOAT:
							record.put(cursor.getColumnName(i), cursor.getDouble(i));
							break;
						default:
							record.put(cursor.getColumnName(i), cursor.getString(i));
							break;
					}
				}
				jsonTable.put(record);
			}
		}
		finally {
			// Closed in finally so the cursor is released even when a put throws JSONException.
			cursor.close();
		}
		return jsonTable;
	}
	
	protected void writeFile(String output, String filename) throws IOException {
		File out = new File(backupDir, filename);
		// FileWriter replaces an existing file of that name, so each export overwrites the last
		// backup.
		FileWriter writer = new FileWriter(out);
		try {
			writer.write(output);
		}
		finally {
			writer.close();
		}
	}
}
