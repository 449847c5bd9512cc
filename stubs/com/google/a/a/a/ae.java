/*
 * Stand-in for the analytics library's hit store (shortened name com.google.a.a.a.ae, the type of
 * ah.j that ai.java in src/main passes hits to): writes each hit to the local log and keeps
 * nothing; no hit is sent.
 */
package com.google.a.a.a;

import android.util.Log;

import java.util.List;
import java.util.Map;

class ae {

	void a(Map params, long time, String path, List commands) {
		Log.i("Analytics", path + " @" + time + " " + params + (commands.isEmpty() ? "" : " " + commands));
	}
}
