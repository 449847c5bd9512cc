/*
 * Column names for an item query, stored as an array constant of the interface. Any code reading a
 * cursor by index relies on this order, with _id at index 0.
 */
package com.telvelin.everytask.ui.lists;

interface GtdItemColumns {
    String[] columns = new String[]{"_id",
            "completed", "title", "notes", "project_name",
            "contexts", "gtd_list", "gtd_list_item_id",
            "project_id", "priority_id", "due_date",
            "due_time_present", "start_date", "start_time_present",
            "waiting_for", "tags", "outcomes", "horizon_level",
            "project_status", "reminder_id", "repeat_id",
            "repeat_period_type", "repeat_period_number",
            "repeat_weekdays", "area_id", "area_name"};
}
