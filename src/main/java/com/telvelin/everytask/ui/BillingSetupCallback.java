/*
 * Receives the billing setup result for UpgradeActivity, closes its setup progress dialog, and
 * then either reports the failure or enables the upgrade button and marks billing ready.
 */
package com.telvelin.everytask.ui;

import com.telvelin.everytask.billing.util.BillingResult;
import com.telvelin.everytask.billing.util.BillingSetupListener;

class BillingSetupCallback implements BillingSetupListener {

	final UpgradeActivity activity;

	BillingSetupCallback(UpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSetupFinished(BillingResult result) {
		if (this.activity.setupDialog.isShowing()) {
			this.activity.setupDialog.dismiss();
		}
		if (!result.isSuccess()) {
			this.activity.showError("Problem setting up in-app billing: " + result);
			return;
		}
		// billingReady gates both the purchase flow and the dispose call in onDestroy.
		this.activity.upgradeButton.setEnabled(true);
		this.activity.billingReady = true;
	}
}
