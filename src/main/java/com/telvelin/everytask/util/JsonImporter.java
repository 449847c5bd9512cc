package com.telvelin.everytask.util;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonImporter {
	
	protected SQLiteDatabase database;
	private JSONObject root;
	private File backupDir;
	
	public JsonImporter(SQLiteDatabase db) {
		database = db;
	}
	
	public JsonImporter(SQLiteDatabase db, File dir) {
		try {
			
			database = db;
			backupDir = dir;

			
			// open and read the input file
			File in = new File(backupDir, "EveryTaskBackup");
			BufferedReader reader = new BufferedReader(new FileReader(in));
			String data;
			try {
				data = readAll("gtdappdb.sqlite", reader);
			}
			finally {
				reader.close();
			}
			loadSection("gtdappdb.sqlite", data);
		}
		catch(IOException e){
			Log.e("DataJsonImporter", "Cannot read json DB file", e);
			root = new JSONObject();
		}
	}
	
	protected void loadSection(String sectName, String data) {
		
		try {
			root = new JSONObject(data);
			root = (JSONObject) root.get(sectName);
		}
		catch (JSONException e) {
			Log.e("DataJsonImporter", "Cannot parse as JSON", e);
			root = new JSONObject();
		}
	}
	
	private String readAll(String sectName, BufferedReader reader) throws IOException {
		
		String s;
		StringBuilder buffer = new StringBuilder();
		while ((s = reader.readLine()) != null) {
			buffer.append(s);
		}
		return buffer.toString();
	}
	
	public JSONArray getTable(String table) throws JSONException {
		return root.getJSONArray(table);
	}
	
	public boolean importAll() {
		boolean success = false;
		database.beginTransaction();
		try {
			restoreTable("FilterItems");
			restoreTable("GTDItemProperty");
			restoreTable("GTDItems");
			restoreTable("ListItems");
			fixListIndex();
			database.setTransactionSuccessful();  
			success = true;
		}
		catch(JSONException e) {
			Log.e("DataJsonImporter", "Cannot restore from JSON", e);
		}
		finally {
			database.endTransaction();
		}
		return success;
	}
	
	private void fixListIndex() {
		// check if we're out of sync in which case the list_index column will be missing here
		// and we can't rely on the data being what we expect
		try {
			JSONArray items = getTable("GTDItems");
			if(items.length() > 0) {
				items.getJSONObject(0).getString("list_index");
			}
		}
		catch(JSONException e) {
          // copy the id into the list_index column
          database.execSQL(" UPDATE GTDItems SET list_index = _id WHERE gtd_list_item_id <> 13");
          // for items in list 13 derive list_index from project_gtditem_id * 1000 plus project_backlog_index
          database.execSQL(" UPDATE GTDItems SET list_index = ((project_gtditem_id * 1000) + project_backlog_index) WHERE gtd_list_item_id = 13");
			
		}
	}
	
	public void restoreTable(String table) throws JSONException {
		
		// get the JSON's table
		JSONArray jsonTable = getTable(table);
		Log.i("DataJsonImporter", "Restoring table " + table);
		
		// clean previous data
		clearTable(table);
		
		// for each record
		for (int i = 0; i < jsonTable.length(); i++) {
			
			// for each field put its value
			ContentValues cv = new ContentValues();
			JSONObject record = jsonTable.getJSONObject(i);
			
			Iterator<String> it = record.keys();
			while (it.hasNext()) {
				String key = it.next();
				cv.put(key, record.getString(key));
			}
			
			try {
			  database.insertOrThrow(table, null, cv);
			}
			catch(Throwable e) {
				// a record that cannot be stored fails the restore, which importAll then reports
				throw new JSONException("Cannot restore a record of " + table + ": " + e);
			}
		}
		Log.i("DataJsonImporter", "Successfully restored table " + table);
	}
	
	private void clearTable(String table) {
		database.execSQL("DELETE FROM " + table);
	}
}
