/*
 * Pairs each sort choice with a key string, returned by toString, and an SQL ORDER BY fragment.
 * getFullOrderClause appends title ascending, so rows that tie on the main column come out
 * alphabetically.
 */
package com.telvelin.everytask;

public enum SortOrder {
	
	BACKLOG_ASC(0, "backlogasc", "project_backlog_index ASC"),
	LIST_INDEX_ASC(0, "listindex", "list_index ASC"),
	MODIFIED_DATE(0, "modified", "modified_date DESC "),
	/**
	 * The CASE gives 1 to rows with no priority (NULL or 0) and 0 to the rest. Sorting that
	 * ascending puts unset rows after set ones, e.g. priority 15 before priority 0; priority_id
	 * then orders the set rows.
	 */
	PRIORITY(0, "priority", " CASE WHEN priority_id IS NULL " 
				+ " OR priority_id = 0 THEN 1 ELSE 0 END "
				+ ", priority_id ASC"),
	/**
	 * WAITING and PROJECT reuse the key "priority", so toString returns the same text for these
	 * three constants.
	 */
	WAITING(0, "priority", " CASE WHEN waiting_for IS NULL "
				+ " OR waiting_for = '' THEN 1 ELSE 0 END " 
				+ ", waiting_for ASC"),
	PROJECT(0, "priority", " CASE WHEN project_name IS NULL " 
				+ " OR project_name = '' THEN 1 ELSE 0 END " 
				+ ", project_name ASC"),
	LIST_VALUES(0, "listvalues", " CASE WHEN list_value IS NULL " 
				+ " OR list_value = '' THEN 1 ELSE 0 END " 
				+ ", list_value ASC"),
	DUE_DATE(0, "duedateasc", " CASE WHEN due_date IS NULL "
				+ " OR due_date = 0 THEN 1 ELSE 0 END "
				+ ", due_date ASC"),
	START_DATE(0, "startdateasc", " CASE WHEN start_date IS NULL "
				+ " OR start_date = 0 THEN 1 ELSE 0 END "
				+ ", start_date ASC"),
	/**
	 * Here the CASE is reversed and sorted DESC, so rows with a completed date come first, newest
	 * first, and rows without one sink to the end.
	 */
	COMPLTEDED_DESC(0, "completeddateasc", " CASE WHEN completed_date IS NULL "
				+ " OR completed_date = 0 THEN 0 ELSE 1 END DESC "
				+ ", completed_date DESC"),
	TITLE(0, "titleasc", "title ASC");

	
	private final int position;
	private final String sortKey;
	private final String orderClause;
	
	private SortOrder(int position, String sortKey, String orderClause) {
		this.position = position;
		this.sortKey = sortKey;
		this.orderClause = orderClause;
	}

	public String getFullOrderClause() {
		return orderClause + ", " + "title" + " ASC";
	}
	@Override
	public String toString() {
		return sortKey;
	}
}
