/*
 * Stand-in for the in-app billing helper's inventory callback (Play billing service, not available
 * here); the billing.util.BillingListener the helper's queryInventoryAsync takes.
 */
package com.telvelin.everytask.billing;

import com.telvelin.everytask.billing.util.BillingListener;

public interface QueryInventoryListener extends BillingListener {
}
