/*
 * Column projection for the task-list loader; "_id" must stay first, because item clicks read
 * column 0 as the id.
 */
package com.telvelin.everytask.ui.lists;

interface ItemColumns {

	public static String[] columns = { "_id", "completed", "title",
			"contexts", "project_name", "priority_id",
			"due_date", "due_time_present", "start_date",
			"start_time_present", "completed_date", "gtd_list_item_id",
			"priority_name", "waiting_for", "list_value",
			"project_status", "project_backlog_index", "project_id",
			"list_index" };
}
