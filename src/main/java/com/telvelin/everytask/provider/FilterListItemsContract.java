/*
 * Names the filter-list URI and a subquery listing every ListItems row with its FilterItems
 * list_item_id as filter_item_id, null where no filter row exists.
 */
package com.telvelin.everytask.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class FilterListItemsContract implements BaseColumns{

	public static final Uri filterListItemsUri =
		ProviderRoot.baseUri.buildUpon().appendPath("filterlistitems").build();

	//List items joined with their filter entries
	public static final String FILTERLISTITEMS =
		"(SELECT ListItems._id, item_type_id, value, list_item_id 'filter_item_id', order_col  FROM ListItems LEFT OUTER JOIN FilterItems  ON ListItems._id = FilterItems.list_item_id )";
}
