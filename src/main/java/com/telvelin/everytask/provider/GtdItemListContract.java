/*
 * Names the GTDItemProperty table of item-to-list-item links behind the gtditemlist route and
 * builds gtditemlist/<id> URIs returned by insert.
 */
package com.telvelin.everytask.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class GtdItemListContract implements BaseColumns{


	public static final String Table = "GTDItemProperty";

	/**
	 * The URI for this table.
	 */
	public static final Uri gtdItemListUri =
			ProviderRoot.baseUri.buildUpon().appendPath("gtditemlist").build();

	//URI Helpers
	public static Uri buildItemUri(String id){
		return gtdItemListUri.buildUpon().appendPath(id).build();
	}

}
