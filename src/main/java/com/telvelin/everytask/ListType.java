/*
 * Enumerates the task lists, each with a stored id, a name string resource and a sort index; ids
 * are not sequential and differ from the sort index.
 */
package com.telvelin.everytask;

public enum ListType {
	INBOX(1, R.string.list_inbox, 0), 
	NEXT(2, R.string.list_next, 1), 
	WAITING(4, R.string.list_waiting, 2), 
	SCHEDULED(11, R.string.list_scheduled, 3), 
	BACKLOG(13, R.string.list_backlog, 4), 
	SOMETIME(3, R.string.list_sometime, 5),
	PROJECT(5, R.string.list_projects, 6), 
	HORIZONS(12, R.string.list_horizons, 7),
	/**
	 * Uses -1 for both id and sort index; the task adapter passes this id when looking up the
	 * grouping for completed rows.
	 */
	COMPLETED(-1, R.string.completed, -1);
	
	private int id;
	private int nameResId;
	private int sortIndex;
	
	ListType(int id, int nameResId, int sortIndex) {
		this.id = id;
		this.nameResId = nameResId;
		this.sortIndex = sortIndex;
	}
	
	public int getId() {
		return id;
	}
	
	public int getNameResId() {
		return nameResId;
	}
	
	public int getSortIndex() {
		return sortIndex;
	}
}
