/*
 * Stand-in for the in-app billing helper's purchase callback (Play billing service, not available
 * here).
 */
package com.telvelin.everytask.billing.util;

public interface PurchaseFinishedListener {

	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
