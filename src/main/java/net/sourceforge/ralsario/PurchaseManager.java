/*
 * Keeps two purchase flags, basic and premium, as booleans in the app-private preferences file
 * named by PREFS_NAME, and decides from them whether ads are shown. Each getter and setter reopens
 * that same file, so all four methods share one store, and a key that was never written reads as
 * false.
 */
package net.sourceforge.ralsario;

import android.content.Context;
import android.content.SharedPreferences;

public class PurchaseManager {
    private static final String PREFS_NAME = "purchases";
    private static final String PREMIUM_PURCHASED_KEY = "premium_purchased";
    private static final String BASIC_PURCHASED_KEY = "basic_purchased";

    public static boolean isBasicPurchased(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(BASIC_PURCHASED_KEY, false);
    }

    public static boolean isPremiumPurchased(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREMIUM_PURCHASED_KEY, false);
    }

    public static void setBasicPurchased(Context context, boolean purchased) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getter called right after sees the new value.
        prefs.edit().putBoolean(BASIC_PURCHASED_KEY, purchased).apply();
    }

    public static void setPremiumPurchased(Context context, boolean purchased) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(PREMIUM_PURCHASED_KEY, purchased).apply();
    }

    /**
     * Ads show only when neither flag is set; for example basic true and premium false gives
     * false, so either purchase alone hides ads.
     */
    public static boolean shouldShowAds(Context context) {
        return !isBasicPurchased(context) && !isPremiumPurchased(context);
    }

}
