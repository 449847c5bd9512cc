package com.telvelin.everytask.model;

/**
 * One task row as TaskHelper reads and writes it; the property names do not follow the columns:
 * Priority = _id, CreatedTime = due_date, ModifiedTime = start_date, CompletedTime = reminder_time,
 * FlaggedTime = completed_date, State = gtd_list_item_id, Folder = project id, Duration =
 * reminder_id, Position = repeat_from_period, ParentId = repeat_period_number, ListId =
 * repeat_period_type, Remark = repeat_weekdays, Flagged = completed.
 */
public class TaskItem {

	private int priority;
	private String title;
	private long createdTime;
	private long modifiedTime;
	private long completedTime;
	private long flaggedTime;
	private int state;
	private int folder;
	private String note;
	private int duration;
	private int repeat;
	private int sortOrder;
	private int position;
	private int parentId;
	private int listId = -1;
	private String remark;
	private boolean flagged;

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public long getCompletedTime() {
		return completedTime;
	}

	public void setCompletedTime(long completedTime) {
		this.completedTime = completedTime;
	}

	public long getFlaggedTime() {
		return flaggedTime;
	}

	public void setFlaggedTime(long flaggedTime) {
		this.flaggedTime = flaggedTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getFolder() {
		return folder;
	}

	public void setFolder(int folder) {
		this.folder = folder;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getListId() {
		return listId;
	}

	public void setListId(int listId) {
		this.listId = listId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean getFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	/** The task repeats. */
	public boolean hasList() {
		return listId != -1;
	}

	/** The item is a project (list 5). */
	public boolean isDone() {
		return state == 5;
	}
}
