// Stand-in for Google Play Billing (not served here, and a billing service is not rebuilt): the
// members this app calls, every callback posted to the main looper.
package com.android.billingclient.api;

/** Every purchase here is of a one-time (in-app) product, so the type is taken and not kept. */
public class QueryPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
