/*
 * Stand-in for the in-app billing helper's purchase under the helper's own package (Play billing
 * service, not available here); the same record as billing.Purchase, never verified.
 */
package com.telvelin.everytask.billing.util;

public class Purchase extends com.telvelin.everytask.billing.Purchase {
}
