/*
 * Stand-in for the in-app billing helper's inventory (Play billing service, not available here):
 * the purchases the user owns, by product id. The billing stand-in's inventory owns nothing.
 */
package com.telvelin.everytask.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	/** The owned purchase of the product, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
