/*
 * Stand-in for the analytics library's hit thread and tracker (shortened name com.google.a.a.a.ah),
 * with just what ai.java in src/main reads from it: each hit is handed to an ai run on one
 * background thread, which fills it in and passes it to the local store j (ae). Nothing is sent.
 */
package com.google.a.a.a;

import android.app.Activity;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ah {

	/** Client id attached to every hit. */
	String h = UUID.randomUUID().toString();
	/** App-level opt out: no hit is stored while set. */
	boolean d;
	/** Campaign, sent with the next hit only. */
	String g;
	/** Fields set on the tracker, sent with every hit. */
	Map<String, String> f = new HashMap<String, String>();
	/** Commands sent along with each hit. */
	List<String> e = new ArrayList<String>();
	/** Where hits go: the local store. */
	ae j = new ae();

	private String appName;
	private String appVersion;

	private final ExecutorService thread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread hits = new Thread(runnable, "AnalyticsHits");
			hits.setDaemon(true);
			return hits;
		}
	});

	/** Sends an event hit. */
	public void a(String category, String action, String label, Long value) {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("hitType", "event");
		hit.put("eventCategory", category);
		hit.put("eventAction", action);
		hit.put("eventLabel", label);
		if (value != null) {
			hit.put("eventValue", String.valueOf(value));
		}
		thread.execute(new ai(this, hit, System.currentTimeMillis()));
	}

	/** Sends an app view hit for the activity. */
	void a(Activity activity) {
		appName = activity.getPackageName();
		try {
			appVersion = activity.getPackageManager().getPackageInfo(appName, 0).versionName;
		} catch (Exception ex) {
			appVersion = null;
		}
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("hitType", "appview");
		hit.put("description", activity.getClass().getName());
		thread.execute(new ai(this, hit, System.currentTimeMillis()));
	}

	/** True when the hit is sampled out by its "sampleRate" (percent). */
	boolean d(Map hit) {
		Object rate = hit.containsKey("sampleRate") ? hit.get("sampleRate") : f.get("sampleRate");
		if (rate == null) {
			return false;
		}
		try {
			double percent = Double.parseDouble(rate.toString());
			return Math.abs(h.hashCode() % 10000) >= percent * 100;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	/** Fills in the app's name and version. */
	void e(Map hit) {
		if (appName != null) {
			hit.put("appName", appName);
		}
		if (appVersion != null) {
			hit.put("appVersion", appVersion);
		}
	}

	/** Fills in the device's language and model. */
	void f(Map hit) {
		hit.put("language", Locale.getDefault().toString());
		hit.put("model", String.valueOf(Build.MODEL));
	}

	/** Fills in the hit's own fields last set on the tracker. */
	void c(Map hit) {
		hit.put("trackingId", f.containsKey("trackingId") ? f.get("trackingId") : "");
	}

	/** The path the hit would be sent to. */
	static String access$2000(ah owner, Map hit) {
		Object url = hit.get("internalHitUrl");
		return url != null ? url.toString() : "/collect";
	}
}
