/*
 * Stand-in for the in-app billing helper's result (Play billing service, not available here): a
 * response code and message. Used by the billing stand-in in billing.util.
 */
package com.telvelin.everytask.billing;

public class BillingResult {

	public static final int RESPONSE_OK = 0;
	public static final int RESPONSE_ITEM_UNAVAILABLE = 4;

	private final int response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == RESPONSE_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "BillingResult: " + message + " (response " + response + ")";
	}
}
