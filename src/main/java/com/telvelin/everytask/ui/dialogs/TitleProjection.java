/*
 * Columns for project and area queries, with _id at index 0 and title at index 1, because the
 * adapter reads them by index.
 */
package com.telvelin.everytask.ui.dialogs;

interface TitleProjection {
	String[] projection = new String[] {
			"_id",
			"title"
	};
}
