/*
 * Projection that reads only the list_item_id column.
 */
package com.telvelin.everytask.ui.dialogs;

interface ListItemColumns {	
	
	public static final String[] LIST_ITEM_PROJECTION = {
		"list_item_id"
	};
}
