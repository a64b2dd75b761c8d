// Stand-in for Google Play Billing (not served here, and a billing service is not rebuilt): the
// members this app calls, every callback posted to the main looper.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    /**
     * The BillingClient here never calls this, whereas Play Billing does when the service
     * connection drops.
     */
    void onBillingServiceDisconnected();
}
