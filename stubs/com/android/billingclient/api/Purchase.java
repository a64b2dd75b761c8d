// Stand-in for Google Play Billing (not served here, and a billing service is not rebuilt): the
// members this app calls, every callback posted to the main looper.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String productId;
    private final int purchaseState;
    boolean acknowledged;

    /** A purchase of one product in a PurchaseState, for a test to put into BillingClient.testPurchases. */
    public Purchase(String productId, int purchaseState) {
        this.productId = productId;
        this.purchaseState = purchaseState;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public List<String> getProducts() {
        return List.of(productId);
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        // Derived from the product id, so purchases of one product share a token, unlike Play's
        // unique tokens.
        return "token-" + productId;
    }

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
