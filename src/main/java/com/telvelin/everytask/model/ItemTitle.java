package com.telvelin.everytask.model;

/***
 *  Holds a title and an id.
 *  'titleSet' is true once setTitle has been called.
 *  Titles longer than 32 characters are cut to their first 31 characters.
 */
public class ItemTitle {
	
	public boolean isTitleSet() {
		return titleSet;
	}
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
		if (title.length() > 32) {
			this.title = title.substring(0, 31);
		}
		else 
			this.title = title;
		titleSet = true;
	}
	
	String title;
	int id;
	boolean titleSet = false;

}
