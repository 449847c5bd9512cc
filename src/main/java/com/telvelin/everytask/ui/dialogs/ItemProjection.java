/*
 * Columns fetched for filter-list rows; SingleSelectAdapter reads _id at index 0 and value at
 * index 1, so the order matters.
 */
package com.telvelin.everytask.ui.dialogs;

interface ItemProjection {
	String[] projection = new String[] {
			"_id",
			"value",
			"item_type_id",
			"filter_item_id"
	};
}
