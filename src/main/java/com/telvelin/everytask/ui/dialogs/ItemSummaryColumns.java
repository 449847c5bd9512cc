package com.telvelin.everytask.ui.dialogs;

/**
 * Index constants must match the order of the columns array.
 */
interface ItemSummaryColumns {

	//really we are interested in the value and type
	static final String[] columns = new String[] { "_id", "item_type_id", "value", "filter_item_id" };

	static final int ID = 0;
	static final int ITEM_TYPE_ID = 1;
	static final int VALUE = 2;
	static final int FILTER_ITEM_ID = 3;

}
