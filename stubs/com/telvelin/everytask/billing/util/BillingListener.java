/*
 * Stand-in for the in-app billing helper's inventory query callback (Play billing service, not
 * available here).
 */
package com.telvelin.everytask.billing.util;

import com.telvelin.everytask.billing.Inventory;

public interface BillingListener {

	void onQueryInventoryFinished(com.telvelin.everytask.billing.BillingResult result, Inventory inventory);
}
