/*
 * Column names for value rows: _id at index 0, value at index 2.
 */
package com.telvelin.everytask.ui.lists;

interface ItemValueColumns {
	String[] columns = new String[] { "_id", "item_type_id", "value" };
}
