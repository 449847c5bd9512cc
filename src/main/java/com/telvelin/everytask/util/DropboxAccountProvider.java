/*
 * Gets the Dropbox account manager using the application context rather than the caller's, so
 * passing an activity ties nothing to its lifetime.
 */
package com.telvelin.everytask.util;

import android.content.Context;

import com.dropbox.sync.android.DbxAccountManager;

public final class DropboxAccountProvider {

    public static DbxAccountManager getAccountManager(Context context) {
        return DbxAccountManager.getInstance(context.getApplicationContext(),
                "YOUR_DROPBOX_APP_KEY",
                "YOUR_DROPBOX_APP_SECRET");
    }
}
