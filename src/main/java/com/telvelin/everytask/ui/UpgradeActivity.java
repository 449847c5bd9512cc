/*
 * Sells one in-app product. The product id and the thank-you text depend on whether UserPrefs
 * reports the user as ad-free. onCreate disables the upgrade button, shows the setup progress
 * dialog and starts BillingHelper setup; BillingSetupCallback later closes that dialog and enables
 * the button or reports an error. A tap starts the purchase flow. Its result returns through
 * onActivityResult into the helper and then to UpgradePurchaseListener, which verifies the
 * purchase and shows the success dialog.
 */
package com.telvelin.everytask.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.telvelin.everytask.R;
import com.telvelin.everytask.billing.util.BillingHelper;
import com.telvelin.everytask.billing.util.Purchase;
import com.telvelin.everytask.billing.util.PurchaseFinishedListener;
import com.telvelin.everytask.util.UserPrefs;

public class UpgradeActivity extends BaseThemedActivity {

	private BillingHelper billingHelper;
	/**
	 * Set true only by BillingSetupCallback after a successful setup; it gates the purchase flow
	 * and dispose.
	 */
	boolean billingReady;

	private String billingTag = "InAppBilling";

	private String productId;
	String successMessage;

	Button upgradeButton;
	ProgressDialog setupDialog;

	/**
	 * Built by the field initialiser, before onCreate runs.
	 */
	PurchaseFinishedListener purchaseListener = new UpgradePurchaseListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.billingReady = false;

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// Ad-free users are offered everytask_sync, and everyone else is offered
		// everytask_premium.
		if (UserPrefs.isAdFree(this)) {
			setContentView(R.layout.upgrade_everytask_sync);
			this.productId = "everytask_sync";
			this.successMessage = "Thank you for subscribing to EveryTask Sync!";
		} else {
			setContentView(R.layout.upgrade);
			this.productId = "everytask_premium";
			this.successMessage = "Thank you for upgrading to EveryTask Premium!";
		}

		this.upgradeButton = (Button) findViewById(R.id.upgradeAppButton);
		// Stays disabled until BillingSetupCallback enables it after a successful setup.
		this.upgradeButton.setEnabled(false);

		this.billingHelper = new BillingHelper(this, UserPrefs.getLicenseKey());
		this.billingHelper.enableDebugLogging(false);
		// Showing dialog 0 before startSetup makes onCreateDialog create setupDialog, which
		// BillingSetupCallback reads when setup finishes.
		showDialog(0);
		this.billingHelper.startSetup(new BillingSetupCallback(this));
	}

	public void onUpgradeAppButtonClicked(View view) {
		if (this.billingReady) {
			this.billingHelper.launchPurchaseFlow(this, this.productId, 10001, this.purchaseListener, "");
		} else {
			showMessage("Google's in-app billing service is currently not available .");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!this.billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// dispose is skipped when setup never succeeded.
		if (this.billingHelper != null && this.billingReady) {
			this.billingHelper.dispose();
		}
	}

	boolean verifyPurchase(Purchase purchase) {
		return purchase.verifySignature();
	}

	void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setNeutralButton("OK", null);
		AlertDialog d = builder.create();
		d.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every id yields a new setup progress dialog, which is also kept in setupDialog.
		this.setupDialog = new ProgressDialog(this);
		this.setupDialog.setMessage("Setting up the in-app billing service");
		return this.setupDialog;
	}

	void showSuccessDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		// The OK button leads through UpgradeDoneListener back to the item list.
		builder.setNeutralButton("OK", new UpgradeDoneListener(this));
		AlertDialog d = builder.create();
		d.show();
	}

	void showError(String message) {
		com.a.a.d.a(6, this.billingTag, "**** Billing Error: " + message);
		showMessage("Error: " + message);
	}
}
