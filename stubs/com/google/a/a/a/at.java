/*
 * Stand-in for the analytics library's parameter helper (shortened name com.google.a.a.a.at), with
 * just what ai.java in src/main calls: merges the tracker's fields with a hit's own.
 */
package com.google.a.a.a;

import java.util.HashMap;
import java.util.Map;

class at {

	/** The tracker fields overlaid by the hit's parameters. */
	static Map a(Map<String, String> fields, Map hit) {
		Map result = new HashMap(fields);
		result.putAll(hit);
		return result;
	}
}
