/*
 * Stand-in for the in-app billing helper's setup callback (Play billing service, not available
 * here), in the form GTDItemListActivity's listener implements; BillingHelper.startSetup takes it.
 */
package com.telvelin.everytask.billing;

public interface BillingSetupListener {

	void onBillingSetupFinished(BillingResult result);
}
