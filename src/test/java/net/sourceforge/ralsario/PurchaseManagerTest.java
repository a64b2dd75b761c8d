/*
 * Checks PurchaseManager's two purchase flags under Robolectric: both start unset with ads shown,
 * and either flag set on its own turns ads off. The second test reads the "purchases" preferences
 * file directly to prove that setBasicPurchased persists under the key basic_purchased. It clears
 * the basic flag before setting premium, so premium is shown to stop ads by itself.
 */
package net.sourceforge.ralsario;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void flagsStartFalseAndShowAds() {
        // This relies on each test getting a fresh Robolectric application with empty preferences,
        // so flags set by the other test are not seen here.
        assertFalse(PurchaseManager.isBasicPurchased(context));
        assertFalse(PurchaseManager.isPremiumPurchased(context));
        assertTrue(PurchaseManager.shouldShowAds(context));
    }

    @Test
    public void eachFlagPersistsAndAloneStopsAds() {
        PurchaseManager.setBasicPurchased(context, true);
        assertTrue(context.getSharedPreferences("purchases", Context.MODE_PRIVATE).getBoolean("basic_purchased", false));
        assertFalse(PurchaseManager.isPremiumPurchased(context));
        assertFalse(PurchaseManager.shouldShowAds(context));

        PurchaseManager.setBasicPurchased(context, false);
        PurchaseManager.setPremiumPurchased(context, true);
        assertTrue(PurchaseManager.isPremiumPurchased(context));
        assertFalse(PurchaseManager.isBasicPurchased(context));
        assertFalse(PurchaseManager.shouldShowAds(context));
    }
}
