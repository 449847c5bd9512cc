/*
 * Handles the end of billing setup. A failure is logged and nothing else happens. On success,
 * billingReady is set and an asynchronous inventory query starts at once, with its result
 * delivered to the activity's billingListener.
 */
package com.telvelin.everytask.ui;

import com.telvelin.everytask.billing.BillingResult;

class BillingSetupFinishedListener implements com.telvelin.everytask.billing.BillingSetupListener {
    final GTDItemListActivity activity;

    BillingSetupFinishedListener(GTDItemListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (!result.isSuccess()) {
            this.activity.logError("Problem setting up in-app billing: " + result);
        }
        else {
            this.activity.billingReady = true;
            this.activity.billingHelper.queryInventoryAsync(this.activity.billingListener);
        }
    }
}
