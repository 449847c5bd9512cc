/*
 * Names the ListItems table and URIs for list items and the sort-options route, whose rows the
 * provider builds from ListItems plus a fixed 'My Order' row.
 */
package com.telvelin.everytask.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class ListItemsContract implements BaseColumns{

	public static final String Table = "ListItems";

	/**
	 * The URI for this table.
	 */
	public static final Uri listItemsUri =
			ProviderRoot.baseUri.buildUpon().appendPath("listitems").build();

	//URIs
	public static final Uri sortItemsUri =
			ProviderRoot.baseUri.buildUpon().appendPath("sortitems").build();

	//URI Helpers
	public static Uri buildItemUri(String id){
		return listItemsUri.buildUpon().appendPath(id).build();
	}
}
