package com.telvelin.everytask.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class ProjectListTypesContract implements BaseColumns{

	/**
	 * The URI for this table.
	 */
	public static final Uri projectListTypesUri =
			ProviderRoot.baseUri.buildUpon().appendPath("projectlisttypes").build();

	public static String getProjectId(Uri uri){
		return uri.getLastPathSegment();
	}

	//This select provides a summary of the container for each project
	//and the list_type each container resides in
	public static final String PROJECTLISTTYPES =
		" SELECT DISTINCT " +
			" ( CASE " +
			" g.completed WHEN 1 THEN -1 ELSE g.gtd_list_item_id END ) item_type_id, " +
			"g.project_gtditem_id project_id " +
			"FROM GTDItems g " +
			"WHERE g.gtd_list_item_id in (2, 13, 11, 4) ";

}
