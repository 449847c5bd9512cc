/*
 * Stand-in for the in-app billing helper that talks to the Play billing service (not available
 * here). It answers unpaid: setup succeeds, the inventory owns nothing, and a purchase ends in a
 * failure result with no Purchase. Answers come on the main thread after the call returns, as the
 * service's would.
 */
package com.telvelin.everytask.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telvelin.everytask.billing.Inventory;

public class BillingHelper {

	private static final String TAG = "BillingHelper";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debug;
	private boolean setupDone;
	private boolean disposed;

	public BillingHelper(Context context, String key) {
	}

	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	public void startSetup(final BillingSetupListener listener) {
		setupDone = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSetupFinished(new BillingResult(BillingResult.RESPONSE_OK, "Setup successful."));
			}
		});
	}

	public void startSetup(final com.telvelin.everytask.billing.BillingSetupListener listener) {
		setupDone = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onBillingSetupFinished(new BillingResult(BillingResult.RESPONSE_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final BillingListener listener) {
		checkSetup("queryInventory");
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new BillingResult(BillingResult.RESPONSE_OK, "Inventory refresh successful."), new Inventory());
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final PurchaseFinishedListener listener, String extraData) {
		checkSetup("launchPurchaseFlow");
		if (debug) {
			Log.d(TAG, "purchase of " + sku + ": item unavailable");
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseFinished(new BillingResult(BillingResult.RESPONSE_ITEM_UNAVAILABLE, "Item unavailable."), null);
			}
		});
	}

	/** No purchase flow is ever launched, so no result is ever the helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		setupDone = false;
		disposed = true;
	}

	private void checkSetup(String operation) {
		if (disposed || !setupDone) {
			throw new IllegalStateException("Billing helper is not set up. Can't perform operation: " + operation);
		}
	}
}
