/*
 * Collects a table and ANDed WHERE clauses with their bound arguments, then runs them as a query,
 * update or delete on the given database. The selection text and argument list grow together on
 * one instance, so arguments must be added in the order of their ? placeholders; nothing resets
 * them after a call.
 */
package com.telvelin.everytask.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a query, update or delete on one table or subquery from AND-joined selections.
 */
public class SqlQueryBuilder {

	private String table;
	private final StringBuilder selection = new StringBuilder();
	private final List<String> selectionArgs = new ArrayList<String>();

	public SqlQueryBuilder from(String table) {
		this.table = table;
		return this;
	}

	/**
	 * Adds a selection, joined to any earlier one with AND; a null or empty selection is ignored.
	 */
	public SqlQueryBuilder where(String selection, String... selectionArgs) {
		if (TextUtils.isEmpty(selection)) {
			return this;
		}
		if (this.selection.length() > 0) {
			this.selection.append(" AND ");
		}
		// Each clause is wrapped so an OR inside it cannot bind across the AND; e.g. where("a=? OR
		// b=?", "1", "2").where("c=?", "3") gives (a=? OR b=?) AND (c=?) with args 1, 2, 3.
		this.selection.append("(").append(selection).append(")");
		if (selectionArgs != null) {
			this.selectionArgs.addAll(Arrays.asList(selectionArgs));
		}
		return this;
	}

	public Cursor query(SQLiteDatabase db, String[] projection, String orderBy) {
		return db.query(table, projection, getSelection(), getSelectionArgs(), null, null, orderBy);
	}

	public int update(SQLiteDatabase db, ContentValues values) {
		return db.update(table, values, getSelection(), getSelectionArgs());
	}

	public int delete(SQLiteDatabase db) {
		return db.delete(table, getSelection(), getSelectionArgs());
	}

	private String getSelection() {
		// null rather than an empty string when no clause was added, so every row of the table
		// matches.
		return selection.length() > 0 ? selection.toString() : null;
	}

	private String[] getSelectionArgs() {
		// Always an array, empty when no arguments were given.
		return selectionArgs.toArray(new String[selectionArgs.size()]);
	}
}
