/*
 * Watches shared preferences for the imported-database flag; when it turns true, closes the
 * provider's database helper and clears the flag.
 */
package com.telvelin.everytask.provider;

import android.content.SharedPreferences;

class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	final GTDAppProvider provider;

	PreferenceChangeListener(GTDAppProvider provider) {
		this.provider = provider;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		if (key.equalsIgnoreCase("com.telvelin.everytask.dbimported")) {
			// Writing false fires this listener again, but this check then fails, so the close
			// runs once per import.
			if (sp.getBoolean("com.telvelin.everytask.dbimported", false)) {
				// Close the DB
				provider.dbHelper.close();

				// set it to false.
				sp.edit().putBoolean("com.telvelin.everytask.dbimported", false).commit();
			}
		}
	}
}
