/*
 * Reads and writes the list widget's settings: per appWidgetId a list id and name plus context and
 * tag names and ids, each under its own key. Getters fall back to a default when a widget has
 * nothing stored; setters write one key and call commit, which writes synchronously. Nothing here
 * ties names to their ids, so callers set each pair themselves.
 */
package com.telvelin.everytask.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-widget settings for the list widget, kept in one private preferences file with each key
 * suffixed by the appWidgetId, so several widgets on screen keep separate lists and filters.
 */
public class ListWidgetPrefs {

	/**
	 * Keys look like "list_id_17" for widget 17; an unconfigured widget reads 2 here and "Next"
	 * from getListName.
	 */
	public static int getListId(Context context, int appWidgetId){
		SharedPreferences prefs = context.getSharedPreferences("com.telvelin.everytask.ListWidgetPreferences",
			    android.content.Context.MODE_PRIVATE);
		return prefs.getInt("list_id_" + appWidgetId, 2); 	//default to Next
	}

	/**
	 * Id and name are committed separately, so a read between setListId and setListName sees the
	 * new id with the old name.
	 */
	public static void setListId(Context context, int appWidgetId, int listId){
		SharedPreferences.Editor editor = context.getSharedPreferences("com.telvelin.everytask.ListWidgetPreferences",
			    android.content.Context.MODE_PRIVATE).edit();
	    editor.putInt("list_id_" + appWidgetId, listId);
	    // commit returns whether the write succeeded; that boolean is not checked here.
	    editor.commit();
	}

	public static String getListName(Context context, int appWidgetId){
		SharedPreferences prefs = context.getSharedPreferences("com.telvelin.everytask.ListWidgetPreferences",
			    android.content.Context.MODE_PRIVATE);

		return prefs.getString("list_name_" + appWidgetId, "Next");
	}

	public static void setListName(Context context, int appWidgetId, String listName){
		SharedPreferences.Editor editor = context.getSharedPreferences("com.telvelin.everytask.ListWidgetPreferences",
			    android.content.Context.MODE_PRIVATE).edit();
	    editor.putString("list_name_" + appWidgetId, listName);
	    editor.commit();
	}

	public static String getContextNames(Context context, int appWidgetId){
		SharedPreferences prefs = context.getSharedPreferences("com.telvelin.everytask.ListWidgetPreferences",
			    android.content.Context.MODE_PRIVATE);

		// Returns "" when this widget has no stored context names.
		return prefs.getString("context_names_" + appWidgetId, "");
	}

	public static void setContextNames(Context context, int appWidgetId, String contextString){
		SharedPreferences.Editor editor = context.getSharedPreferences("com.telvelin.everytask.ListWidgetPreferences",
			    android.content.Context.MODE_PRIVATE).edit();
	    editor.putString("context_names_" + appWidgetId, contextString);
	    editor.commit();
	}

	public static String getContextIds(Context context, int appWidgetId){
		SharedPreferences prefs = context.getSharedPreferences("com.telvelin.everytask.ListWidgetPreferences",
			    android.content.Context.MODE_PRIVATE);

		// This key uses "context_id_" while names use "context_names_"; getter and setter must
		// share the prefix, or values saved under the old key are no longer read.
		return prefs.getString("context_id_" + appWidgetId, "");
	}

	public static void setContextIds(Context context, int appWidgetId, String contextIds){
		SharedPreferences.Editor editor = context.getSharedPreferences("com.telvelin.everytask.ListWidgetPreferences",
			    android.content.Context.MODE_PRIVATE).edit();
	    editor.putString("context_id_" + appWidgetId, contextIds);
	    editor.commit();
	}

	/**
	 * Tag keys mirror the context keys: "tag_names_" and "tag_id_" plus the widget id.
	 */
	public static String getTagNames(Context context, int appWidgetId){
		SharedPreferences prefs = context.getSharedPreferences("com.telvelin.everytask.ListWidgetPreferences",
			    android.content.Context.MODE_PRIVATE);

		return prefs.getString("tag_names_" + appWidgetId, "");
	}

	public static void setTagNames(Context context, int appWidgetId, String tagNames){
		SharedPreferences.Editor editor = context.getSharedPreferences("com.telvelin.everytask.ListWidgetPreferences",
			    android.content.Context.MODE_PRIVATE).edit();
	    editor.putString("tag_names_" + appWidgetId, tagNames);
	    editor.commit();
	}

	public static String getTagIds(Context context, int appWidgetId){
		SharedPreferences prefs = context.getSharedPreferences("com.telvelin.everytask.ListWidgetPreferences",
			    android.content.Context.MODE_PRIVATE);

		return prefs.getString("tag_id_" + appWidgetId, "");
	}

	public static void setTagIds(Context context, int appWidgetId, String tagIds){
		SharedPreferences.Editor editor = context.getSharedPreferences("com.telvelin.everytask.ListWidgetPreferences",
			    android.content.Context.MODE_PRIVATE).edit();
	    editor.putString("tag_id_" + appWidgetId, tagIds);
	    editor.commit();
	}

}
