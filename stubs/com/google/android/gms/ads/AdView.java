// Stand-in for the Google Mobile Ads SDK (not served here, and an ad service is not rebuilt): the
// members this app calls, every callback posted to the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/** A blank view of the banner's size that reports each load as loaded. */
public class AdView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The id is ignored here.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams((int) (adSize.width * density), (int) (adSize.height * density)));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        handler.post(() -> {
            // Always reports loaded here, whereas the SDK fetches an ad and may call
            // onAdFailedToLoad instead.
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    /** Cancels a load that is still pending. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
