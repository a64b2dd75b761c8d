/*
 * Drives UpgradeActivity under Robolectric against the billing client here, whose store is the
 * static list BillingClient.testPurchases. A test adds a Purchase before clicking, and every
 * billing answer is posted to the main looper, so open() and click() idle it before asserting. The
 * @After hook empties the static list so that a purchase added in one test cannot reach the next.
 */
package net.sourceforge.ralsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void emptyStore() {
        BillingClient.testPurchases.clear();
    }

    private static UpgradeActivity open() {
        UpgradeActivity activity = Robolectric.setupActivity(UpgradeActivity.class);
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(UpgradeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(UpgradeActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Finds the title through appcompat's alertTitle id, so this works only for a dialog built
     * with appcompat's AlertDialog layout.
     */
    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void opensWithFeaturesAndPrices() {
        UpgradeActivity activity = open();
        LinearLayout features = activity.findViewById(R.id.feature_container);
        assertEquals(5, features.getChildCount());
        for (int i = 0; i < 5; i++) {
            int tag = features.getChildAt(i).findViewById(R.id.premium_tag).getVisibility();
            // The expected tags run GONE, VISIBLE, VISIBLE, GONE, GONE across the five rows.
            assertEquals(i == 1 || i == 2 ? View.VISIBLE : View.GONE, tag);
        }
        // Both buttons show $2.99 because the billing client here returns its one PRICE for every
        // product, so these checks pin the label format, not separate prices.
        assertEquals("Buy Basic $2.99", text(activity, R.id.btn_basic_purchase));
        assertEquals("Buy Premium $2.99", text(activity, R.id.btn_premium_purchase));
    }

    @Test
    public void boughtProductIsUnlockedAndAcknowledged() {
        UpgradeActivity activity = open();
        // pro_version is bought by the Basic button, as the flags below show. Its token is
        // token-pro_version, which acknowledgePurchase matches to set isAcknowledged.
        Purchase purchase = new Purchase("pro_version", Purchase.PurchaseState.PURCHASED);
        BillingClient.testPurchases.add(purchase);
        click(activity, R.id.btn_basic_purchase);
        assertTrue(PurchaseManager.isBasicPurchased(context));
        assertFalse(PurchaseManager.isPremiumPurchased(context));
        assertTrue(purchase.isAcknowledged());
        assertEquals("Purchase Successful", dialogTitle());
    }

    @Test
    public void unpaidOrPendingPurchaseUnlocksNothing() {
        UpgradeActivity activity = open();
        // The store is empty, so the flow answers USER_CANCELED with a null list.
        click(activity, R.id.btn_premium_purchase);
        assertEquals("Purchase cancelled", ShadowToast.getTextOfLatestToast());

        // A PENDING purchase still comes back with an OK response, so the activity has to check
        // the state itself. Ads still showing afterwards proves that nothing was unlocked.
        BillingClient.testPurchases.add(new Purchase("premium_plan", Purchase.PurchaseState.PENDING));
        click(activity, R.id.btn_premium_purchase);
        assertEquals("Purchase is pending. Please complete payment", ShadowToast.getTextOfLatestToast());
        assertTrue(PurchaseManager.shouldShowAds(context));
    }

    @Test
    public void restoreUnlocksWhatWasBought() {
        UpgradeActivity activity = open();
        // With an empty store, queryPurchasesAsync answers OK with an empty list.
        click(activity, R.id.btn_restore);
        assertEquals("No purchases found", ShadowToast.getTextOfLatestToast());

        BillingClient.testPurchases.add(new Purchase("premium_plan", Purchase.PurchaseState.PURCHASED));
        click(activity, R.id.btn_restore);
        assertTrue(PurchaseManager.isPremiumPurchased(context));
        assertEquals("Purchase Restored", dialogTitle());
    }

    @Test
    public void restoreBeforeTheConnectionIsReady() {
        // Only create() runs and no idle follows, so startConnection's posted setup has not run
        // and isReady() is still false when restore is clicked.
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).create().get();
        activity.findViewById(R.id.btn_restore).performClick();
        assertEquals("Billing service not ready. Please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedFlagsDisableTheirButtons() {
        PurchaseManager.setBasicPurchased(context, true);
        ActivityController<UpgradeActivity> controller = Robolectric.buildActivity(UpgradeActivity.class).setup();
        idle();
        UpgradeActivity activity = controller.get();
        assertFalse(activity.findViewById(R.id.btn_basic_purchase).isEnabled());
        assertEquals("Basic purchased", text(activity, R.id.btn_basic_purchase));
        assertTrue(activity.findViewById(R.id.btn_premium_purchase).isEnabled());

        PurchaseManager.setPremiumPurchased(context, true);
        // The premium button changes only after pause().resume(), so the buttons are refreshed by
        // that lifecycle pass and not by the flag write itself.
        controller.pause().resume();
        assertFalse(activity.findViewById(R.id.btn_premium_purchase).isEnabled());
        assertEquals("Premium purchased", text(activity, R.id.btn_premium_purchase));
    }

    @Test
    public void closeAndHomeFinish() {
        UpgradeActivity activity = open();
        // The close button's finish is posted, so it is seen only after the idle below. The home
        // item, by contrast, finishes at once and is consumed with true.
        activity.findViewById(R.id.btn_left).performClick();
        assertFalse(activity.isFinishing());
        idle();
        assertTrue(activity.isFinishing());

        PurchaseManager.setBasicPurchased(context, true);
        activity = open();
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
    }
}
