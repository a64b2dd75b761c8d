/*
 * Wraps an in-app billing processor so callers can check whether the "pro_version" product is
 * owned and release the processor when finished. The constructor builds the processor with a
 * handler that only reacts when purchase history is restored, by showing a short toast.
 */
package net.sourceforge.ralsario;

import android.content.Context;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;

public class BillingManager {

    private BillingProcessor billingProcessor;

    public BillingManager(Context context) {
        billingProcessor = new BillingProcessor(context, "YOUR_LICENSE_KEY", new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, PurchaseInfo details) {
            }
            @Override
            public void onBillingError(int errorCode, Throwable error) {
            }
            @Override
            public void onBillingInitialized() {
            }
            @Override
            public void onPurchaseHistoryRestored() {
                // Shows in the context passed to the constructor.
                Toast.makeText(context, "Restored! Restart App for changes to take effect", Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void release() {
        billingProcessor.release();
    }

    public boolean isProVersion() {
        // Ownership is looked up by this fixed product id on each call.
        return billingProcessor.isPurchased("pro_version");
    }
}
