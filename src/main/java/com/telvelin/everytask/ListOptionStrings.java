/*
 * Maps numeric option ids for project status, horizon level, repeat option and reminder type to
 * string resource ids, building the table on the first lookup and reusing it afterwards.
 */
package com.telvelin.everytask;

import android.util.SparseIntArray;

public final class ListOptionStrings {
	private static SparseIntArray resourceMap = null;

	public static int getStringResource(int key) {
		initResourceMap();
		// SparseIntArray.get returns 0 for a missing key. So getStringResource(217) gives
		// R.string.project_status_onhold, while an unmapped key such as 233 gives 0, which is
		// never a valid resource id.
		return resourceMap.get(key);
	}

	private static void initResourceMap() {
		if (resourceMap == null) {
			resourceMap = new SparseIntArray();
			
			// Project Status
			resourceMap.put(216, R.string.project_status_active);
			resourceMap.put(217, R.string.project_status_onhold);
			
			// Horizon Level
			resourceMap.put(218, R.string.horizon_level_areas);
			resourceMap.put(219, R.string.horizon_level_goals);
			resourceMap.put(220, R.string.horizon_level_vision);
			
			// Repeat Option
			resourceMap.put(221, R.string.repeat_once);
			resourceMap.put(222, R.string.repeat_once_day);
			// SparseIntArray keeps its keys sorted, so putting 224 before 223 does not change
			// lookups.
			resourceMap.put(224, R.string.repeat_once_month);
			resourceMap.put(223, R.string.repeat_once_week);
			resourceMap.put(225, R.string.repeat_once_year);
			
			// Reminder Type
			resourceMap.put(226, R.string.reminder_off);
			resourceMap.put(227, R.string.reminder_on_time);
			resourceMap.put(229, R.string.reminder_10min);
			resourceMap.put(228, R.string.reminder_5min);
			resourceMap.put(230, R.string.reminder_30min);
			resourceMap.put(231, R.string.reminder_1hr);
			resourceMap.put(232, R.string.reminder_1day);
		}
	}
}
