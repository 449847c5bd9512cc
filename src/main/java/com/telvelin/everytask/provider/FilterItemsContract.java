/*
 * Names the FilterItems table, its list_item_id column and content URI, and builds or reads item
 * URIs by path segment.
 */
package com.telvelin.everytask.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class FilterItemsContract implements BaseColumns{

	public static final String Table = "FilterItems";

    /**
	 * The URI for this table.
	 */
	public static final Uri filterItemsUri =
			ProviderRoot.baseUri.buildUpon().appendPath("filteritems").build();

	//Columns
	public static final String LIST_ITEM_ID = "list_item_id";

	//URI Helpers
	public static Uri buildItemUri(String id){
		return filterItemsUri.buildUpon().appendPath(id).build();
	}

	/**
	 * Update and delete on filteritems/<id> use this segment as the list_item_id to match, not the
	 * row _id.
	 */
	public static String getItemId(Uri uri){
		return uri.getLastPathSegment();
	}

}
