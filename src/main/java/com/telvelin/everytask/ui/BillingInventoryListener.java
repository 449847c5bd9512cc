/*
 * Receives the in-app billing inventory and copies owned purchases into UserPrefs flags. A failed
 * query only logs, leaving every flag and the initialized marker untouched. On success, the
 * premium and sync flags are set or cleared to match ownership.
 */
package com.telvelin.everytask.ui;

import com.telvelin.everytask.billing.BillingResult;
import com.telvelin.everytask.billing.Inventory;
import com.telvelin.everytask.billing.Purchase;
import com.telvelin.everytask.billing.QueryInventoryListener;
import com.telvelin.everytask.util.UserPrefs;

class BillingInventoryListener implements QueryInventoryListener {
    final GTDItemListActivity activity;

    BillingInventoryListener(GTDItemListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        if (result.isFailure()) {
            this.activity.logError("Failed to query inventory: " + result);
        }
        else {
            Purchase adFree = inventory.getPurchase("ad_free_upgrade");
            Purchase oldUpgrade = inventory.getPurchase("everytask_plus");
            Purchase sync = inventory.getPurchase("everytask_sync");
            Purchase premium = inventory.getPurchase("everytask_premium");
            // Owning either ad_free_upgrade or everytask_plus grants ad-free. No clear call exists
            // here, so once the flag is set, this listener never unsets it.
            if ((adFree != null) || (oldUpgrade != null)) {
                UserPrefs.setAdFree(this.activity);
            }
            // Premium and sync follow the current inventory, so a purchase that is no longer
            // listed clears its flag.
            if (premium != null) {
                UserPrefs.setPremiumUser(this.activity);
            }
            else {
                UserPrefs.clearPremiumUser(this.activity);
            }
            if (sync != null) {
                UserPrefs.setEverytaskSyncUser(this.activity);
            }
            else {
                UserPrefs.clearEverytaskSyncUser(this.activity);
            }
            // The marker is set only after a successful query, so a billing failure leaves it as
            // it was.
            UserPrefs.initialized = true;
        }
    }
}
