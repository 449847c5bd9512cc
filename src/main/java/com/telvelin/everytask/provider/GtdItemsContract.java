/*
 * Names the GTDItems table, the gtditems URI family the provider routes, and SQL fragments.
 * CONTENT_X_ITEMS_SUBSET flattens each item with its context, tag, priority, project, area and
 * list names; the provider reads it for gtditems, gtditems/singleitem and
 * gtditems/filteritems/<n>. PROJECTITEMS and AREAITEMS are pick lists, and the selection methods
 * return WHERE fragments that test an item's property links through one ? each.
 */
package com.telvelin.everytask.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class GtdItemsContract implements BaseColumns{

	public static final String Table = "GTDItems";

	/**
	 * The URI for this table.
	 */
	public static final Uri gtdItemsUri =
			ProviderRoot.baseUri.buildUpon().appendPath("gtditems").build();

	//URI's
	public static final Uri projectUri =
			Uri.withAppendedPath(gtdItemsUri, "project");
	public static final Uri areasUri =
			Uri.withAppendedPath(gtdItemsUri, "areas");

	/**
	 * Update on this URI runs the provider's list_index shift instead of a plain update.
	 */
	public static final Uri backlogIndexUri =
			Uri.withAppendedPath(gtdItemsUri, "backlogIndex");
	public static final Uri singleItemUri =
			Uri.withAppendedPath(gtdItemsUri, "singleitem");
	/**
	 * buildFilterItemUri appends an item type number, which the provider swaps into the subset's
	 * list_value join.
	 */
	public static final Uri filterItemsUri =
			Uri.withAppendedPath(gtdItemsUri, "filteritems");
	public static final Uri itemPropertyUri =
			Uri.withAppendedPath(gtdItemsUri, "itemproperty");

	//URI Helpers
	public static Uri buildItemUri(String id){
		return gtdItemsUri.buildUpon().appendPath(id).build();
	}

	public static Uri buildFilterItemUri(String id){
		return filterItemsUri.buildUpon().appendPath(id).build();
	}

	/**
	 * Both getters return the last segment; the provider reads gtditems/<id> with getFilterItemId
	 * and the filter number with getItemId.
	 */
	public static String getItemId(Uri uri){
		return uri.getLastPathSegment();
	}
	public static String getFilterItemId(Uri uri){
		return uri.getLastPathSegment();
	}

	//Subsets
	public static final String CONTENT_X_ITEMS_SUBSET =
		"(SELECT GTDItems._id,completed, completed_date_time, title, notes, project_gtditem_id project_id, project_backlog_index, IFNULL(priority_id, 18) priority_id, due_date, due_time_present, start_date, start_time_present, waiting_for, completed_date, modified_date, outcomes, project_status, horizon_level,  reminder_id, repeat_id, reminder_time, list_index,  repeat_period_type, repeat_period_number, repeat_weekdays, repeat_from_period, area_id, ( SELECT GROUP_CONCAT('@' || l.value)  FROM GTDItemProperty i, ListItems l  WHERE l._id = i.list_item_id  AND i.gtditem_id = GTDItems._id  AND l.item_type_id = 2     GROUP BY i.gtditem_id) contexts,  ( SELECT l.value  FROM ListItems l  WHERE l._id = IFNULL(GTDItems.priority_id, 18) ) priority_name,  ( SELECT GROUP_CONCAT(l.value)  FROM GTDItemProperty i, ListItems l  WHERE l._id = i.list_item_id  AND i.gtditem_id = GTDItems._id  AND l.item_type_id = 4     GROUP BY i.gtditem_id) tags,  (SELECT title    FROM GTDItems i    WHERE i._id = GTDItems.project_gtditem_id) project_name,  (SELECT title    FROM GTDItems i    WHERE i._id = GTDItems.area_id) area_name,    ListItems.value gtd_list,    GTDItems.gtd_list_item_id,  b.list_value  FROM GTDItems JOIN ListItems ON   GTDItems.gtd_list_item_id = ListItems._id    LEFT OUTER JOIN ( SELECT gtditem_id, value list_value                           FROM gtditemproperty gi, ListItems li  WHERE gi.list_item_id = li._id and li.item_type_id = 0) b ON GTDItems._id = b.gtditem_id ) ";

	/**
	 * Incomplete rows with gtd_list_item_id 5 plus a fixed row _id 0 'No Project' whose order_col
	 * is one space, so an ascending order_col sort puts it before titles starting with a letter or
	 * digit.
	 */
	public static final String PROJECTITEMS =
		"( SELECT _id, title, title 'order_col' FROM GTDItems  where gtd_list_item_id = 5 AND completed = 0 union  select 0, 'No Project', ' ' )";

	/**
	 * Same shape as PROJECTITEMS, for gtd_list_item_id 12 and horizon_level 218, with a 'No Area'
	 * row.
	 */
	public static final String AREAITEMS =
		"( SELECT _id, title, title 'order_col' FROM GTDItems  where gtd_list_item_id = 12 AND completed = 0 AND horizon_level = 218  union  select 0, 'No Area', ' ' )";

   /**
    * Also ties links to the outer GTDItems._id, so it works only where GTDItems is in the
    * enclosing FROM; getContextSelection drops that tie. The single ? binds one value.
    */
   public static String getContextFilterSelection(){
	   return
	   		" ( _ID IN (SELECT gtditem_ID " +
	    	" FROM GTDItemProperty i, ListItems l " +
	    	" WHERE l._id = i.list_item_id " +
	    	" AND i.gtditem_id = GTDItems._id " +
	    	" AND l.item_type_id = 2 AND i.list_item_id in (?) ) ) ";
   }

   /**
    * Same as getContextFilterSelection for item_type_id 4 links.
    */
   public static String getTagFilterSelection(){
	   return
	   		" ( _ID IN (SELECT gtditem_ID " +
	    	" FROM GTDItemProperty i, ListItems l " +
	    	" WHERE l._id = i.list_item_id " +
	    	" AND i.gtditem_id = GTDItems._id " +
	    	" AND l.item_type_id = 4 AND i.list_item_id in (?) ) ) ";
   }

   public static String getContextSelection(){
	   return
	   		" ( _ID IN (SELECT gtditem_ID " +
	    	" FROM GTDItemProperty i, ListItems l " +
	    	" WHERE l._id = i.list_item_id " +
	    	" AND l.item_type_id = 2 AND i.list_item_id in (?) ) ) ";
   }

   public static String getTagSelection(){
	   return
	   		" ( _ID IN (SELECT gtditem_ID " +
	    	" FROM GTDItemProperty i, ListItems l " +
	    	" WHERE l._id = i.list_item_id " +
	    	" AND l.item_type_id = 4 AND i.list_item_id in (?) ) ) ";
   }

}
