// Stand-in for the Google Mobile Ads SDK (not served here, and an ad service is not rebuilt): the
// members this app calls, every callback posted to the main looper.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
