/*
 * Stand-in for the in-app billing helper's setup callback (Play billing service, not available
 * here), in the form UpgradeActivity's listener implements.
 */
package com.telvelin.everytask.billing.util;

public interface BillingSetupListener {

	void onSetupFinished(BillingResult result);
}
