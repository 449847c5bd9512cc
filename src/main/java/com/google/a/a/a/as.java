/*
 * Plain holder for one string set at construction and changeable later, two longs fixed at
 * construction, and a second string set afterwards.
 */
package com.google.a.a.a;

class as {

	private String a;

	String a() {
		return a;
	}

	void a(String a) {
		this.a = a;
	}
	
	private final long b;

	long b() {
		return b;
	}
	
	private final long c;
	
	long c() {
		return c;
	}

	as(String a, long b, long c) {
		super();
		this.a = a;
		this.b = b;
		this.c = c;
	}
	
	private String d;
	
	String d() {
		return d;
	}

	void b(String d) {
		this.d = d;
	}
	
}
