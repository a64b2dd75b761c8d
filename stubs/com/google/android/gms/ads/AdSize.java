// Stand-in for the Google Mobile Ads SDK (not served here, and an ad service is not rebuilt): the
// members this app calls, every callback posted to the main looper.
package com.google.android.gms.ads;

import android.content.Context;

/** A banner's width and height in dp. */
public class AdSize {
    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The given width with a plain banner's height of 50 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The SDK instead derives an adaptive banner's height from the width and the device.
        return new AdSize(width, 50);
    }
}
