/*
 * Stand-in for the Dropbox Sync API's account manager (com.dropbox.sync.android; the Dropbox
 * service can't be had here). The account's files are kept in a local folder of the app: the
 * system property "everytask.dropbox.dir" if set, else "dropbox" in the app's files folder.
 * Linking completes at once against that folder, and the result comes back to the activity's
 * onActivityResult with RESULT_OK, as the sign-in screen's would.
 */
package com.dropbox.sync.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;

public class DbxAccountManager {

	public static final String FOLDER_PROPERTY = "everytask.dropbox.dir";
	private static final String PREFS = "dropbox_account";
	private static final String LINKED = "linked";

	private final Context context;

	private DbxAccountManager(Context context) {
		this.context = context;
	}

	public static DbxAccountManager getInstance(Context context, String appKey, String appSecret) {
		return new DbxAccountManager(context);
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private File folder() {
		String dir = System.getProperty(FOLDER_PROPERTY);
		return dir != null ? new File(dir) : new File(context.getFilesDir(), "dropbox");
	}

	public boolean hasLinkedAccount() {
		return prefs().getBoolean(LINKED, false);
	}

	/** The linked account, or null when none is linked. */
	public DbxAccount getLinkedAccount() {
		return hasLinkedAccount() ? new DbxAccount(folder()) : null;
	}

	public void startLink(final Activity activity, final int requestCode) {
		folder().mkdirs();
		prefs().edit().putBoolean(LINKED, true).commit();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					result.setAccessible(true);
					result.invoke(activity, requestCode, Activity.RESULT_OK, null);
				} catch (Exception ex) {
					Log.e("DbxAccountManager", "could not report the link", ex);
				}
			}
		});
	}
}
