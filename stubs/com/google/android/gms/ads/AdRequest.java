// Stand-in for the Google Mobile Ads SDK (not served here, and an ad service is not rebuilt): the
// members this app calls, every callback posted to the main looper.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        /**
         * Drops its arguments here, whereas the SDK sends these extras with the request.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
