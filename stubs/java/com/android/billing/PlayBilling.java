/*
 * Stand-in for Google Play billing (not served, and not rebuilt): every purchase answers unpaid.
 * Only a test's own call to setPaidForTest can make it answer paid.
 */
package com.android.billing;

public final class PlayBilling {

    private static boolean paid = false;

    private PlayBilling() {
    }

    /** Whether a purchase of the given product went through. */
    public static boolean purchase(String productId) {
        return paid;
    }

    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }
}
