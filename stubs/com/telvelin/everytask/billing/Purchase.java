/*
 * Stand-in for the in-app billing helper's purchase record (Play billing service, not available
 * here). The stand-in never makes one, and its signature never verifies: there is no key that
 * could sign it.
 */
package com.telvelin.everytask.billing;

public class Purchase {

	public boolean verifySignature() {
		return false;
	}
}
