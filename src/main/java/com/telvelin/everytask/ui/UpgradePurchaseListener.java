/*
 * Handles the purchase result for UpgradeActivity. A billing failure or a failed signature check
 * is shown as an error. Otherwise the user is recorded as a sync user or a premium user, using the
 * same ad-free test that chose the product, and the success dialog is shown.
 */
package com.telvelin.everytask.ui;

import com.telvelin.everytask.billing.util.BillingResult;
import com.telvelin.everytask.billing.util.Purchase;
import com.telvelin.everytask.billing.util.PurchaseFinishedListener;
import com.telvelin.everytask.util.UserPrefs;

class UpgradePurchaseListener implements PurchaseFinishedListener {

	final UpgradeActivity activity;

	UpgradePurchaseListener(UpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPurchaseFinished(BillingResult result, Purchase purchase) {
		if (result.isFailure()) {
			this.activity.showError("Error purchasing: " + result);
		} else if (!this.activity.verifyPurchase(purchase)) {
			this.activity.showError("Error purchasing. Authenticity verification failed.");
		} else {
			// This branch must match the product chosen in onCreate: ad-free users bought
			// everytask_sync, and others bought everytask_premium.
			if (UserPrefs.isAdFree(this.activity)) {
				UserPrefs.setEverytaskSyncUser(this.activity);
			} else {
				UserPrefs.setPremiumUser(this.activity);
			}
			this.activity.showSuccessDialog(this.activity.successMessage);
		}
		return;
	}
}
