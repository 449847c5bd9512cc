/*
 * Stand-in for the in-app billing helper's result under the helper's own package (Play billing
 * service, not available here); the same result as billing.BillingResult.
 */
package com.telvelin.everytask.billing.util;

public class BillingResult extends com.telvelin.everytask.billing.BillingResult {

	public BillingResult(int response, String message) {
		super(response, message);
	}
}
