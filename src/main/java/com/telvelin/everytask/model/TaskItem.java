/*
 * Plain mutable holder for one task's values, filled and read through getters and setters with no
 * checks or conversions. Every field starts at Java's default except repeatPeriodType, which
 * starts at -1 so a new item counts as not repeating. The two derived tests, isRepeating and
 * isProject, read only repeatPeriodType and gtdListId.
 */
package com.telvelin.everytask.model;

import com.telvelin.everytask.ListType;

/**
 * One task row as TaskHelper reads and writes it (the TaskColumns projection).
 */
public class TaskItem {

	private int id;
	private String title;
	/**
	 * Dates and times are plain longs that start at 0; nothing here checks or converts them, and
	 * completedDate is independent of the completed flag.
	 */
	private long dueDate;
	private long startDate;
	private long reminderTime;
	private long completedDate;
	private int gtdListId;
	private int projectId;
	/**
	 * Carried alongside projectId; setting one never updates the other.
	 */
	private String projectName;
	private int reminderId;
	private int repeatId;
	private int projectBacklogIndex;
	private int repeatFromPeriod;
	private int repeatPeriodNumber;
	/**
	 * -1 marks no repetition; any other value, 0 included, makes isRepeating true.
	 */
	private int repeatPeriodType = -1;
	/**
	 * Starts null, like title and projectName, so callers reading it must handle null.
	 */
	private String repeatWeekdays;
	private boolean completed;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getDueDate() {
		return dueDate;
	}

	public void setDueDate(long dueDate) {
		this.dueDate = dueDate;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getReminderTime() {
		return reminderTime;
	}

	public void setReminderTime(long reminderTime) {
		this.reminderTime = reminderTime;
	}

	public long getCompletedDate() {
		return completedDate;
	}

	public void setCompletedDate(long completedDate) {
		this.completedDate = completedDate;
	}

	public int getGtdListId() {
		return gtdListId;
	}

	public void setGtdListId(int gtdListId) {
		this.gtdListId = gtdListId;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public int getReminderId() {
		return reminderId;
	}

	public void setReminderId(int reminderId) {
		this.reminderId = reminderId;
	}

	public int getRepeatId() {
		return repeatId;
	}

	public void setRepeatId(int repeatId) {
		this.repeatId = repeatId;
	}

	public int getProjectBacklogIndex() {
		return projectBacklogIndex;
	}

	public void setProjectBacklogIndex(int projectBacklogIndex) {
		this.projectBacklogIndex = projectBacklogIndex;
	}

	public int getRepeatFromPeriod() {
		return repeatFromPeriod;
	}

	public void setRepeatFromPeriod(int repeatFromPeriod) {
		this.repeatFromPeriod = repeatFromPeriod;
	}

	public int getRepeatPeriodNumber() {
		return repeatPeriodNumber;
	}

	public void setRepeatPeriodNumber(int repeatPeriodNumber) {
		this.repeatPeriodNumber = repeatPeriodNumber;
	}

	public int getRepeatPeriodType() {
		return repeatPeriodType;
	}

	public void setRepeatPeriodType(int repeatPeriodType) {
		this.repeatPeriodType = repeatPeriodType;
	}

	public String getRepeatWeekdays() {
		return repeatWeekdays;
	}

	public void setRepeatWeekdays(String repeatWeekdays) {
		this.repeatWeekdays = repeatWeekdays;
	}

	public boolean getCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	/** The task repeats. */
	public boolean isRepeating() {
		// Only the period type decides; a period number or weekday string set while the type is -1
		// still reads as not repeating.
		return repeatPeriodType != -1;
	}

	/** The item is a project (list 5). */
	public boolean isProject() {
		// Compares with the PROJECT constant's id; a new item keeps gtdListId 0 until setGtdListId
		// is called.
		return gtdListId == ListType.PROJECT.getId();
	}
}
