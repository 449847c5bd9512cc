/*
 * Holds a fixed integer id and a name, both set only in the constructor and then only read.
 */
package com.telvelin.everytask.model;

public class ItemRef {

	private int id;
	private String name;

	public ItemRef(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
