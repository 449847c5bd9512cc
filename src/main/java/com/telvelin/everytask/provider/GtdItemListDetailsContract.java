package com.telvelin.everytask.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class GtdItemListDetailsContract implements BaseColumns{

	/**
	 * The URI for this table.
	 */
	public static final Uri gtdItemListDetailsUri =
			ProviderRoot.baseUri.buildUpon().appendPath("gtditemlistdetails").build();

	//Item properties joined with their list item values
	public static final String GTDITEMLISTDETAILS_SUBSET =
			"( SELECT l.item_type_id, l.value, i.gtditem_id, i.list_item_id   FROM GTDItemProperty i, ListItems l  WHERE l._id = i.list_item_id )";

}
