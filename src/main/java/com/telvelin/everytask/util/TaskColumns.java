/*
 * Holds the column projection for reading a full task row. TaskHelper.queryTask reads the cursor
 * by position, so reordering or inserting entries here shifts every field it copies.
 */
package com.telvelin.everytask.util;

public interface TaskColumns {
	
	public static final String[] columns = new String[]{
        "_id", //0
        "title", //1
        "project_name", //2
        "project_id", //3
        "due_date", //4
        "start_date", //5
        "gtd_list_item_id", //6
        "list_value", //7
        "reminder_id", //8
        "reminder_time", //9
        "repeat_id", //10
        "project_backlog_index", //11
        "completed_date", //12
        "repeat_from_period", //13
        "repeat_period_number", //14
        "repeat_period_type", //15
        "repeat_weekdays" //16
	};
}
