/*
 * Stores three boolean account flags in the default shared preferences under keys prefixed with
 * the app package name. Each flag reads false until its setter writes true, and the clear methods
 * write false rather than removing the key. Writes use commit, which blocks until the change is
 * saved.
 */
package com.telvelin.everytask.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class UserPrefs {
		
	public static boolean initialized = false;
	
    private static final String PREFIX = "com.telvelin.everytask.";
    private static final String ADFREE = PREFIX + "adfree";
    private static final String PREMIUMUSER = PREFIX + "premiumuser";
    private static final String EVERYTASKSYNCUSER = PREFIX + "everytasksyncuser";

    public static boolean isAdFree(Context c) {
    	return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(ADFREE, false);
    }

    public static void setAdFree(Context c) {
    	PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean(ADFREE, true).commit();
    }
    
    public static boolean isPremiumUser(Context c) {
    	
    	return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(PREMIUMUSER, false);
    }

    public static void setPremiumUser(Context c) {
    	PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean(PREMIUMUSER, true).commit();
    }
    
    public static void clearPremiumUser(Context c) {
    	PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean(PREMIUMUSER, false).commit();
    }
    
    public static boolean isEverytaskSyncUser(Context c) {
    	return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(EVERYTASKSYNCUSER, false);
    }

    public static void setEverytaskSyncUser(Context c) {
    	PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean(EVERYTASKSYNCUSER, true).commit();
    }
    
    public static void clearEverytaskSyncUser(Context c) {
    	PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean(EVERYTASKSYNCUSER, false).commit();
    }
    
    /**
     * Returns a fixed string literal; nothing here reads it from preferences.
     */
    public static String getLicenseKey() {
    	return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    }
}
