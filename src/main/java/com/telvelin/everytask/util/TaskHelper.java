/*
 * Reads and writes task rows through the content resolver and derives reminder times, next due
 * dates and SQL filter fragments. computeReminderTime subtracts a per-code offset from a due date
 * and keeps the result only if it is still in the future; the two string variants feed it values
 * read from the item row. rescheduleTask loads a task with getTaskById, advances a repeating one
 * via computeNextDueDate, saves it with updateTask, promotes the project's next backlog task and
 * rewrites the project's child completion. queryTasks and buildFilterClause assemble selection
 * strings, the latter from the saved TaskFilter.
 */
package com.telvelin.everytask.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import com.telvelin.everytask.ListType;
import com.telvelin.everytask.R;
import com.telvelin.everytask.appwidget.AppWidget;
import com.telvelin.everytask.model.TaskFilter;
import com.telvelin.everytask.model.TaskItem;
import com.telvelin.everytask.provider.FilterListItemsContract;
import com.telvelin.everytask.provider.GtdItemsContract;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.Date;

public class TaskHelper {

    /**
     * Loads the row's due date and, only when the caller passes reminderId 0, its stored reminder
     * code, then returns computeReminderTime's millisecond result as a decimal string. A missing
     * row or null cursor leaves the due date at 0, which yields "0".
     */
    public static String getReminderTimeString(long itemId, int reminderId, Context ctx) {

    	long dueDate = 0;
    	String[] selectionArgs = { String.valueOf(itemId) };
    	Cursor cursor = ctx.getContentResolver().query(GtdItemsContract.gtdItemsUri, new String[] { "_id",
    			"due_date", "reminder_id" }, "_id=?", selectionArgs, null);
		if(cursor != null) {
    		if(cursor.moveToFirst()) {
    			dueDate = cursor.getLong(1);
    			if(reminderId == 0) reminderId = cursor.getInt(2);
    		}
    		cursor.close();
        }
		return String.valueOf(computeReminderTime(dueDate, reminderId));
    }
    
    /**
     * Same lookup as getReminderTimeString, but the caller supplies the due date and the reminder
     * code always comes from the stored row; with no row the code stays 0, which falls to the
     * zero-offset default.
     */
    public static String getReminderTimeStringByDate(long itemId, long dueDate, Context ctx) {
    	
    	int reminderId = 0;
    	String[] selectionArgs = { String.valueOf(itemId) };
    	Cursor cursor = ctx.getContentResolver().query(GtdItemsContract.gtdItemsUri, new String[] { "_id",
    			"due_date", "reminder_id" }, "_id=?", selectionArgs, null);
    	if(cursor != null) {
    		if(cursor.moveToFirst()) {
    			reminderId = cursor.getInt(2);
    		}
    		cursor.close();
        }
		return String.valueOf(computeReminderTime(dueDate, reminderId));
    }
    
    /**
     * Maps a reminder code to an offset before the due date and returns due date minus that
     * offset, or 0 when the code is 226, the due date is not positive, or the result is not later
     * than now. Unlisted codes get a zero offset, so the reminder equals the due date. Example:
     * code 2 with a due date three hours away gives a time one hour from now; with a due date
     * ninety minutes away the projection is already past and 0 is returned.
     */
    public static long computeReminderTime(long dueDate, int reminderId) {
    	
		long reminderTime = 0;
		long timeDiff;
		long projTime;
		
		if(reminderId != 226) {
			switch (reminderId) {
				case 1:
					timeDiff = 90L * DateHelper.MINUTE_MILLIS;
					break;
				case 2:
					timeDiff = 2L * DateHelper.HOUR_MILLIS;
					break;
				case 3:
					timeDiff = 3L * DateHelper.HOUR_MILLIS;
					break;
				case 4:
					timeDiff = 4L * DateHelper.HOUR_MILLIS;
					break;
				case 20:
					timeDiff = 2L * DateHelper.DAY_MILLIS;
					break;
				case 30:
					timeDiff = 3L * DateHelper.DAY_MILLIS;
					break;
				case 40:
					timeDiff = 4L * DateHelper.DAY_MILLIS;
					break;
				case 50:
					timeDiff = 5L * DateHelper.DAY_MILLIS;
					break;
				case 60:
					timeDiff = 6L * DateHelper.DAY_MILLIS;
					break;
				case 70:
					timeDiff = 7L * DateHelper.DAY_MILLIS;
					break;
				case 140:
					timeDiff = 14L * DateHelper.DAY_MILLIS;
					break;
				case 227:
					timeDiff = 0;
					break;
				case 228:
					timeDiff = 5L * DateHelper.MINUTE_MILLIS;
					break;
				case 229:
					timeDiff = 10L * DateHelper.MINUTE_MILLIS;
					break;
				case 230:
					timeDiff = 30L * DateHelper.MINUTE_MILLIS;
					break;
				case 231:
					timeDiff = 60L * DateHelper.MINUTE_MILLIS;
					break;
				case 232:
					timeDiff = DateHelper.DAY_MILLIS;
					break;
				case 300:
					timeDiff = 30L * DateHelper.DAY_MILLIS;
					break;
				default:
					timeDiff = 0;
					break;
			}
			// Without a positive due date the projection stays 0, which the future check below
			// always rejects.
			if(dueDate > 0)
				projTime = dueDate - timeDiff;
			else
				projTime = 0;
			
			// Only strictly future projections are kept; one that has already passed leaves the
			// result at 0.
			long now = new Date().getTime();
			if(projTime > now)
				reminderTime = projTime;
		}
		
		return reminderTime;
    }
    
    /**
     * Counts filter-list rows whose filter_item_id is set and reports whether there is at least
     * one; a null cursor counts as none.
     */
    public static boolean hasFilterItems(Context context) {
    	
    	int rowCount = 0;
    	Cursor cursor = context.getContentResolver().query(FilterListItemsContract.filterListItemsUri, new String[] { "_ID" }, " filter_item_id is not null ", null, null);
    	if(cursor != null) {
    		rowCount = cursor.getCount();
    		cursor.close();
    	}
    	
    	if(rowCount > 0)
    		return true;
    	else
    		return false;
    }
    
	/**
	 * When the task repeats, moves its due date forward, recomputes the reminder, clears
	 * completion, saves it, starts the notification service and shows a toast with the new date.
	 * Independently of repetition, a project task in the Next list pulls its project's first
	 * backlog task into Next, and a project item rewrites the completion of its child tasks.
	 * getTaskById returns a blank TaskItem rather than null for an unknown id, so the item is
	 * never null here.
	 */
	public static void rescheduleTask(int itemId, Context context) {
		
		TaskItem item = getTaskById(itemId, context);
		Date now = new Date();
		
		if(item.isRepeating()) {
			
			//repeat set - compute next due date
			item.setDueDate(computeNextDueDate(item, context));
			
			// start date in the future: move the item to the Scheduled list
			if(item.getStartDate() > now.getTime()) {
				// Checked after computeNextDueDate because that call shifts the start date along
				// with the due date.
				item.setGtdListId(ListType.SCHEDULED.getId());
				TaskManager.startScheduledTasksService(context);
			}
			// Uses the new due date, so a next occurrence whose reminder would already be past
			// stores 0.
			item.setReminderTime(computeReminderTime(item.getDueDate(), item.getReminderId()));
			item.setCompleted(false);
			// updateTask writes the list id too, so the move to Scheduled above is persisted by
			// this call.
			updateTask(item, context);
			
    		TaskManager.startNotificationService(context);
    	    String dateString = DateHelper.formatDate(context, new Date(item.getDueDate()));
    	    
    	    if(item.isProject()) {
    	    	Toast.makeText(context, context.getString(R.string.project_reschedule, dateString), Toast.LENGTH_LONG).show();
    	    }
    	    else {
    	    	Toast.makeText(context, context.getString(R.string.task_reschedule, dateString), Toast.LENGTH_LONG).show();
    	    }
    	}
    	// the task belongs to a project and is in the Next list
		if(item.getProjectId() > 0 && item.getGtdListId() == ListType.NEXT.getId()) {
    		// move next action from backlog
    		TaskItem backlogItem = getNextBacklogTask(item.getProjectId(), context);
    		// getNextBacklogTask returns a blank TaskItem when the project has no open backlog
    		// task, so a positive id is the only sign that one was found.
    		if(backlogItem.getId() > 0) {
    			backlogItem.setGtdListId(ListType.NEXT.getId());
    			updateTask(backlogItem, context);
    				
    			String taskTitle = backlogItem.getTitle();
                // Titles longer than 25 characters are cut to their first 24 plus "..." for the
                // toast; a 30-character title shows as 24 characters and the ellipsis.
                if(taskTitle.length() > 25) {
                	taskTitle = taskTitle.substring(0,24) + "...";
                }
                Toast.makeText(context, context.getString(R.string.backlog_task_next_move, taskTitle), Toast.LENGTH_LONG).show();
    		}
    	}
		// Both branches call updateTaskCompletion, which stamps the current time as completed_date
		// on the child rows whether completion is being set or cleared.
		if(item.isProject()) {
			
			// a project: mark its tasks completed, or not completed if the project repeats
			if(!item.isRepeating()) {
				item.setCompleted(true);
				updateTaskCompletion(item, context);
			}
			else {
				item.setCompleted(false);
				updateTaskCompletion(item, context);
			}
 		}
    }
	
	/**
	 * Picks the broadcast by a boolean resource: when isFroyoOrLower is true it sends an explicit
	 * REFRESH intent to AppWidget, otherwise an implicit UPDATE action.
	 */
	public static void sendWidgetUpdate(Context ctx) {
		// update widget
        if(ctx.getResources().getBoolean(R.bool.isFroyoOrLower)) {
        	Intent intent = new Intent(ctx, AppWidget.class);
        	intent.setAction("com.telvelin.everytask.appwidget.REFRESH");
        	ctx.sendBroadcast(intent);
        }
        else {
        	ctx.sendBroadcast(new Intent("com.telvelin.everytask.appwidget.UPDATE"));
        }
	}
	
	/**
	 * Writes only the listed fields back to the item's row by id; repeat settings, project,
	 * reminder code and other columns are left untouched.
	 */
	public static void updateTask(TaskItem item, Context context) {
		
		ContentValues vals = new ContentValues();
		vals.put("title", item.getTitle());
		vals.put("due_date", item.getDueDate());
		vals.put("start_date", item.getStartDate());
		vals.put("reminder_time", item.getReminderTime());
		vals.put("completed", item.getCompleted());
		vals.put("completed_date", item.getCompletedDate());
		vals.put("gtd_list_item_id", item.getGtdListId());
		String[] args = { String.valueOf(item.getId()) };
		context.getContentResolver().update(GtdItemsContract.buildItemUri(String.valueOf(item.getId())), vals, "_id=?", args);
	}
	
	/**
	 * Matches rows by project_gtditem_id equal to the item's id, not by _id, so it updates the
	 * project's child tasks; each gets the item's completion flag and the current time as
	 * completed_date.
	 */
	public static void updateTaskCompletion(TaskItem item, Context context) {
		
		ContentValues vals = new ContentValues();
		Date now = new Date();
		vals.put("completed", item.getCompleted());
		vals.put("completed_date", now.getTime());
		String[] args = { String.valueOf(item.getId()) };
		context.getContentResolver().update(GtdItemsContract.projectUri, vals, "project_gtditem_id=?", args);
	}
	
	/**
	 * Computes the next due date from the repeat type, count and weekday string, and as a side
	 * effect shifts the item's start date by the same amount. The base time is the current due
	 * date when repeat-from-period is 0, otherwise now; a non-positive base falls back to now.
	 */
	private static long computeNextDueDate(TaskItem item, Context ctx) {
		
		int repeatWhen = item.getRepeatPeriodType();
		int repeatFrom = item.getRepeatFromPeriod();
		int repeatDuration = item.getRepeatPeriodNumber();
		String repeatWeekdays = item.getRepeatWeekdays() == null? "" : item.getRepeatWeekdays();
		
		long nextDueDate;
		long now = (repeatFrom == 0)? item.getDueDate() : new Date().getTime();
        if(now <= 0) now = new Date().getTime();
        
		// Types 0 to 2 add count minutes, hours or days; 4 and 6 add count months or 12 times
		// count months via DateHelper.addMonths; any unlisted type returns the base unchanged.
		// Example: type 1, count 3, base 09:00 gives 12:00.
		switch(repeatWhen) {
        case 0:
        	nextDueDate = now + repeatDuration * DateHelper.MINUTE_MILLIS;
        	break;
        case 1:
        	nextDueDate = now + repeatDuration * DateHelper.HOUR_MILLIS;
        	break;
        case 2:
        	nextDueDate = now + repeatDuration * DateHelper.DAY_MILLIS;
        	break;
        case 3:
    		// Weekly with no weekdays selected just adds count weeks.
    		if(repeatWeekdays.trim().equals("")) {
    			nextDueDate = now + repeatDuration * DateHelper.WEEK_MILLIS;
    		}
    		else {
    			// Joda numbers Monday 1 to Sunday 7; Sunday is remapped to 0 because the code
    			// treats index 0 of the repeat_weekdays array as Sunday. An array entry counts as
    			// selected when it occurs as a substring of the stored weekdays string.
    			LocalDate repeatDate = new LocalDate(now);
    			boolean bFound = false;
    			int wd = repeatDate.getDayOfWeek();
    			if(wd == 7) wd = 0;
    			
    			String[] repeatWeekdaysList = ctx.getResources().getStringArray(R.array.repeat_weekdays);
    			int iFound = 0;
				// First searches later days of the current week; from a Tuesday with Thursday
				// selected, the date becomes this week's Thursday and the repeat count is not
				// applied.
				for(int i = wd + 1; i < repeatWeekdaysList.length; i++) {
					if(repeatWeekdays.indexOf(repeatWeekdaysList[i]) > -1) {
						iFound = i;
						bFound = true;
						break;
					}
				}
				// No later day this week: take the earliest selected day in array order and jump
				// count weeks ahead. If that day is Sunday (index 0 mapped to 7) and today is not
				// Sunday, the jump is one week shorter, because Joda weeks end on Sunday and
				// withDayOfWeek(7) already lands later in the current week.
				if(!bFound) {
					wd = 0;
					iFound = 7; //first day of week 1 = monday, 7 = sunday
					for(int i = 0; i < repeatWeekdaysList.length; i++) {
						if(repeatWeekdays.indexOf(repeatWeekdaysList[i]) > -1) {
							wd = i;
							if(wd == 0) wd = 7;
							break;
						}
					}
					if(wd == iFound) {
						repeatDate = repeatDate.plusWeeks(repeatDate.getDayOfWeek() == 7 ? repeatDuration : repeatDuration-1).withDayOfWeek(iFound);
					}
					else
						repeatDate = repeatDate.plusWeeks(repeatDuration).withDayOfWeek(wd);
				}
				else {
					// Today is Sunday, the last day of a Joda week, so the found
					// Monday-to-Saturday day lies in the following week.
					if(repeatDate.getDayOfWeek() == 7) {
						repeatDate = repeatDate.plusWeeks(1).withDayOfWeek(iFound);
					}
					else {
						repeatDate = repeatDate.withDayOfWeek(iFound);
					}
				}
    			// LocalDate has no time of day, so the result is local midnight of the chosen day
    			// and any time in the old due date is dropped.
    			nextDueDate = repeatDate.toDate().getTime();
    		}
        break;
        case 4:
        	nextDueDate = DateHelper.addMonths(now, repeatDuration);
        break;
        case 5:
        	// Monthly by weekday: the first selected weekday (Sunday mapped to 7) is placed in the
        	// next month, count 5 choosing the last such weekday and any other count N choosing
        	// the first one plus N weeks.
        	LocalDate repeatDate = new LocalDate(now);
        	
        	int wd = 0;
        	String[] repeatWeekdaysList = ctx.getResources().getStringArray(R.array.repeat_weekdays);
        	for(int i = 0; i < repeatWeekdaysList.length; i++) {
				if(repeatWeekdays.indexOf(repeatWeekdaysList[i]) > -1) {
					wd = i;
					if(wd == 0) wd = 7;
					break;
				}
			}
        	LocalDate newDate;
        	if(repeatDuration == 5) {
        		LocalDate nextMonth = repeatDate.plusMonths(1);
        		// Example for count 5 and Friday: take the next month's last day, move to Friday
        		// of that Joda week, and if that Friday fell into the month after, step back one
        		// week.
        		newDate = nextMonth.dayOfMonth().withMaximumValue();
        		int month = newDate.getMonthOfYear();
        		newDate = newDate.withDayOfWeek(wd);
        		if(month != newDate.getMonthOfYear()) newDate = newDate.minusWeeks(1);
        	}
        	else {
        		LocalDate start = repeatDate.plusMonths(1);
        		LocalDate startMonth = start.dayOfMonth().withMinimumValue();
        		int month = startMonth.getMonthOfYear();
        		// withDayOfWeek stays in the Monday-to-Sunday week of the first of the month, so
        		// it can land in the previous month; that case moves forward one week to the
        		// month's first matching weekday.
        		startMonth = startMonth.withDayOfWeek(wd);
        		if(month != startMonth.getMonthOfYear()) {
        			startMonth = startMonth.plusWeeks(1);
        		}
        		// Adding N weeks can cross into the following month; stepping back one week keeps
        		// the date inside the target month.
        		newDate = startMonth.plusWeeks(repeatDuration);
        		if(month != newDate.getMonthOfYear()) {
        			newDate = newDate.minusWeeks(1);
        		}
        	}
        	nextDueDate = newDate.toDate().getTime();
        break;
        case 6:
        	nextDueDate = DateHelper.addMonths(now, 12*repeatDuration);
        break;
        default:
        	nextDueDate = now;
        break;
		}
		
		// With a start date set, the start keeps the same lead time before the new due date, using
		// the base time when there is no due date. Example: due 10:00, start 08:00, next due
		// tomorrow 10:00 gives start tomorrow 08:00.
		if(item.getStartDate() > 0) {
        	item.setStartDate(nextDueDate - ((item.getDueDate() > 0 ? item.getDueDate() : now) - item.getStartDate()));
        }
		
		return nextDueDate;
	}
	
	/**
	 * Returns a new TaskItem with no fields copied when no row has this id.
	 */
	public static TaskItem getTaskById(int itemId, Context context) {
		
		return queryTask("_id=?", new String[] { String.valueOf(itemId) }, context);
	}
	
	/**
	 * Selects, through a subquery, the uncompleted task in the given project with list id 13 and
	 * the lowest list_index.
	 */
	public static TaskItem getNextBacklogTask(int folderId, Context context) {
		
		return queryTask(
				" _id = (SELECT gi._id FROM GTDItems gi WHERE gi.project_gtditem_id = ? AND gi.completed = 0 and gi.gtd_list_item_id = 13 order by gi.list_index asc limit 1) ", 
						new String[] { String.valueOf(folderId) }, context);
	}
	
	/**
	 * Reads the first matching row with TaskColumns' positional projection and copies columns by
	 * index, which must stay in step with TaskColumns.columns. list_value is fetched but not
	 * copied, and completion is not in the projection.
	 */
	private static TaskItem queryTask(String selection, String[] selectionArgs, Context context) {
		
		Cursor cursor = context.getContentResolver().query(GtdItemsContract.singleItemUri, TaskColumns.columns, selection, selectionArgs, null);
		
		TaskItem item = new TaskItem();
		if(cursor.moveToFirst()) {
			item.setId(cursor.getInt(0));
			item.setDueDate(cursor.getLong(4));
			item.setGtdListId(cursor.getInt(6));
			
			item.setTitle(cursor.getString(1));
			item.setProjectId(cursor.getInt(3));
			item.setProjectName(cursor.getString(2));
			item.setReminderId(cursor.getInt(8));
			item.setRepeatId(cursor.getInt(10));
			item.setStartDate(cursor.getLong(5));
			item.setReminderTime(cursor.getLong(9));
			item.setProjectBacklogIndex(cursor.getInt(11));
			item.setCompletedDate(cursor.getLong(12));
			
			item.setRepeatFromPeriod(cursor.getInt(13));
			item.setRepeatPeriodNumber(cursor.getInt(14));
			item.setRepeatPeriodType(cursor.getInt(15));
			// repeat_weekdays may be NULL; it is copied only when present, and computeNextDueDate
			// treats null as empty.
			if(!cursor.isNull(16))
				item.setRepeatWeekdays(cursor.getString(16));
		}
		cursor.close();
		
		return item;
	}
	
	/**
	 * Returns a cursor of id and title for uncompleted tasks in one list, ordered by title. The
	 * list id is bound as an argument, while non-empty tag and context filters are written
	 * directly into the contract's selection templates by replacing "?".
	 */
	public static Cursor queryTasks(Context context, int listId, String tagFilter, 
			String contextFilter) {
		
		ArrayList args_list = new ArrayList();
		args_list.add(String.valueOf(listId));
		String query_filters = "gtd_list_item_id=? AND completed=0 ";
		if(tagFilter.length() > 0) {
			query_filters += " AND " + GtdItemsContract.getTagFilterSelection().replace("?", tagFilter);
		}
		if(contextFilter.length() > 0) {
			query_filters += " AND " + GtdItemsContract.getContextFilterSelection().replace("?", contextFilter);
		}
		
		String[] select_args = (String[]) args_list.toArray(new String[args_list.size()]);
		String log_args = "";
			
		for(Object arg : args_list)
			log_args += arg.toString() + ",";
        
		return context.getContentResolver()
    		.query(GtdItemsContract.itemPropertyUri, TitleColumns.columns, query_filters, select_args, "title");
	}

	/**
	 * Builds WHERE fragments, each starting with " AND ", from the saved TaskFilter, so the result
	 * is empty or ready to append to a selection. Due filters apply to list ids 2, 4, 5, 11, 13 or
	 * searches; priority, area and context apply to every list but 12 unless searching; tag and
	 * search text always apply. Values go into the SQL as literals, not bound arguments.
	 */
	public static String buildFilterClause(Context context, int listId, boolean isSearch) {
		
		boolean addScheduleFilter = false;
		String query_filters = "";

		TaskFilter taskFilter = new TaskFilter(context);
		taskFilter.loadFilter();
		if(listId == 2 || listId == 4 || listId == 11 || 
				listId == 13 || listId == 5 || isSearch) {
			
			addScheduleFilter = true;
		}
		
		if(addScheduleFilter) {
			
			// Code 1 keeps positive due dates before now, 2 those between startOfToday and
			// startOfTomorrow, 3 the following day, 4 the next week from now; other codes add
			// nothing. Every bound is exclusive.
			switch(taskFilter.getDueFilter()) {
	    	case 1:
	    		query_filters += " AND due_date < " + DateHelper.now() 
	    			+ " AND " + "due_date" + " > 0 ";
	        	break;
	        case 2:
	        	query_filters += " AND due_date < " + DateHelper.startOfTomorrow()
	        		+ " AND " + "due_date" + " > " + DateHelper.startOfToday();
	        	break;
	        case 3:
	        	query_filters += " AND due_date < " + (DateHelper.startOfTomorrow() + DateHelper.DAY_MILLIS)
	        		+ " AND " + "due_date" + " > " + DateHelper.startOfTomorrow();
	        	break;
	        case 4:
	        	query_filters += " AND due_date > " + DateHelper.now()
	        		+ " AND " + "due_date" + " < " + (DateHelper.now() + DateHelper.WEEK_MILLIS);
	        	break;
	    	}
		}
		
		if(listId != 12 || isSearch) {
			if(taskFilter.getPriorityFilter() > 0)
	    		query_filters += " AND priority_id = " + taskFilter.getPriorityFilter();
			if(taskFilter.getAreaFilter() > 0)
	    		query_filters += " AND area_id = " + taskFilter.getAreaFilter();
			if(taskFilter.getContexts().length() > 0) {
				query_filters += " AND " + GtdItemsContract.getContextSelection().replace("?", taskFilter.getContexts());
			}
		}
		
		if(taskFilter.getTags().length() > 0) {
			query_filters += " AND " + GtdItemsContract.getTagSelection().replace("?", taskFilter.getTags());
		}

		if(taskFilter.getSearchText().length() > 0) {
			// escape quotes so the search text stays inside the SQL literal
			String searchText = taskFilter.getSearchText().replace("'", "''");
    		// The OR is wrapped in parentheses so it stays inside the surrounding AND chain.
    		query_filters += " AND (title like '%" + searchText + "%' ";
    		query_filters += " OR notes like '%" + searchText + "%' )";
    	}
		return query_filters;
	}
}
