/*
 * Projection for filter item queries: row id, item type id, value and filter item id.
 */
package com.telvelin.everytask.ui.dialogs;

import android.provider.BaseColumns;

//projection for filter items
	interface FilterItemColumns {
		public static final String[] FILTER_ITEM_PROJECTION = {
			BaseColumns._ID,
			"item_type_id",
			"value",
			"filter_item_id"
		};
	}
