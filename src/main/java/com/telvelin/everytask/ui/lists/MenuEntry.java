/*
 * One drawer entry, made of title and icon resources, a header flag, an action code that
 * NavigationDrawerFragment switches on, and the ListType that action 1 opens. Headers are built
 * with action 0, which no case handles.
 */
package com.telvelin.everytask.ui.lists;

import com.telvelin.everytask.ListType;

class MenuEntry {

	private ListType listType;
	private int action;
	final NavigationDrawerFragment fragment;
	int titleRes;
	private boolean header;
	int iconRes;

	public MenuEntry(NavigationDrawerFragment fragment, int titleRes,
			boolean header, int iconRes, int action,
			ListType listType) {
		this.fragment = fragment;
		this.titleRes = titleRes;
		this.header = header;
		this.iconRes = iconRes;
		this.listType = listType;
		this.action = action;
	}

	public boolean isHeader() {
		return header;
	}

	public int getAction() {
		return action;
	}

	public ListType getListType() {
		return listType;
	}

}
