/*
 * Defines the two-column id and title projection used by TaskHelper.queryTasks.
 */
package com.telvelin.everytask.util;

interface TitleColumns {
	
	public static final String[] columns = new String[]{
        "_id", //0
        "title", //1
	};
}
