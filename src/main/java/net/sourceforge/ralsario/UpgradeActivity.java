/*
 * Sells two one-time in-app products on an upgrade screen, lists feature rows, and may show an
 * interstitial ad when the user leaves. onCreate builds the views, connects the billing client
 * with delayed retries, and fills the feature list; once connected it loads button prices and
 * existing purchases. New and restored purchases both pass through handlePurchase, which records
 * them via PurchaseManager, acknowledges them and shows a dialog that restarts the process. The
 * isDestroyed and isBillingConnecting flags gate async callbacks and repeat connections, and one
 * tagged LoadingDialogFragment covers every wait.
 */
package net.sourceforge.ralsario;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class UpgradeActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    private static final String TAG = "UpgradeActivity";
    /**
     * Both ids are queried as INAPP products, and handlePurchase, updateButtonWithPrice and the
     * click listeners all compare against these exact strings.
     */
    private static final String BASIC_PRODUCT_ID = "pro_version";
    private static final String PREMIUM_PRODUCT_ID = "premium_plan";
    /**
     * Caps how many delayed reconnects retryConnection schedules after the service disconnects.
     */
    private static final int MAX_RETRY_ATTEMPTS = 3;
    /**
     * Base delay that retryConnection multiplies by retryCount, so the gap between attempts grows
     * linearly.
     */
    private static final long RETRY_DELAY_MS = 1000;

    private BillingClient billingClient;
    private ImageView close;
    private MaterialButton purchaseBasic;
    private MaterialButton restore;
    private MaterialButton purchasePremium;
    private InterstitialAd mInterstitialAd;
    /**
     * The dialog that is actually shown or hidden is looked up by the "loading" tag, not through
     * this field.
     */
    private LoadingDialogFragment loadingDialog;
    /**
     * Set first in onDestroy so that ad, billing and UI callbacks arriving afterwards return
     * without touching views.
     */
    private boolean isDestroyed = false;
    /**
     * Counts scheduled reconnects; it is only incremented, inside the delayed runnable.
     */
    private int retryCount = 0;
    /**
     * True between startConnection and its callback, so that onResume does not start a second
     * connection while the one from onCreate is still pending.
     */
    private boolean isBillingConnecting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        // Runs before billing setup, so checkUnlockedFeatures has already disabled owned products'
        // buttons from stored flags before any network result.
        initializeViews();
        setupBillingClient();
        setupFeatures();
        // Ads are loaded only when PurchaseManager says so; otherwise mInterstitialAd stays null
        // and closing just finishes.
        if (PurchaseManager.shouldShowAds(this)) {
            initializeAds();
        }
    }

    private void initializeViews() {
        close = findViewById(R.id.btn_left);
        restore = findViewById(R.id.btn_restore);
        purchaseBasic = findViewById(R.id.btn_basic_purchase);
        purchasePremium = findViewById(R.id.btn_premium_purchase);
        loadingDialog = new LoadingDialogFragment();
        setupClickListeners();
        checkUnlockedFeatures();
    }

    private void initializeAds() {
        // Loading waits for SDK initialization by running in its completion callback.
        MobileAds.initialize(this, initializationStatus -> loadInterstitialAd());
    }

    private void loadInterstitialAd() {
        // Only loads when no ad is cached, so at most one interstitial is held; a load that
        // finishes after destruction is dropped in onAdLoaded.
        if (isDestroyed) return;
        if (mInterstitialAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, getResources().getString(R.string.int1), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    if (!isDestroyed) mInterstitialAd = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Leaving the field null means showInterstitialAndFinish falls back to a plain
                    // finish.
                    mInterstitialAd = null;
                    Log.e(TAG, "Ad failed to load: " + loadAdError.getMessage());
                }
            });
        }
    }

    private void setupClickListeners() {
        close.setOnClickListener(v -> showInterstitialAndFinish());
        restore.setOnClickListener(v -> restorePurchases());
        purchaseBasic.setOnClickListener(v -> initiatePurchase(BASIC_PRODUCT_ID));
        purchasePremium.setOnClickListener(v -> initiatePurchase(PREMIUM_PRODUCT_ID));
    }

    /**
     * Finish is deferred until the ad is dismissed or fails to show, so the activity stays alive
     * under the ad; with no loaded ad it finishes at once.
     */
    private void showInterstitialAndFinish() {
        if (mInterstitialAd != null) {
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // The ad object is single-use, so the reference is cleared once it has been
                    // shown.
                    mInterstitialAd = null;
                    finish();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.e(TAG, "Ad failed to show: " + adError.getMessage());
                    finish();
                }
            });
            mInterstitialAd.show(UpgradeActivity.this);
        } else {
            finish();
        }
    }

    private void setupBillingClient() {
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        connectToBillingService();
    }

    private void connectToBillingService() {
        // Returns early while a connection is pending or already ready, so callers such as
        // onResume and the retry runnable can call this freely.
        if (isDestroyed || isBillingConnecting) return;
        if (billingClient != null && billingClient.isReady()) return;

        isBillingConnecting = true;
        showLoadingDialog("Connecting to billing service...");

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Cleared before anything else so that the follow-up calls and later reconnects
                // are not blocked.
                isBillingConnecting = false;
                hideLoadingDialog();

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Both queries run only on a successful setup: one fills in button prices, the
                    // other loads purchases the account already owns.
                    queryAvailableProducts();
                    queryPurchases();
                } else {
                    handleBillingError(billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                isBillingConnecting = false;
                // A dropped connection is not reported to the user; it only schedules a reconnect.
                retryConnection();
            }
        });
    }

    private void retryConnection() {
        if (isDestroyed || retryCount >= MAX_RETRY_ATTEMPTS) return;

        // The delay is computed from retryCount before the runnable increments it: the first retry
        // runs after 0 ms, the second after 1000 ms and the third after 2000 ms, after which
        // retryCount is 3 and no more are scheduled.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            retryCount++;
            connectToBillingService();
        }, RETRY_DELAY_MS * retryCount);
    }

    private void queryAvailableProducts() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(createProductQuery(BASIC_PRODUCT_ID));
        productList.add(createProductQuery(PREMIUM_PRODUCT_ID));

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        // The response comes back through handleProductDetailsResponse.
        billingClient.queryProductDetailsAsync(params, this::handleProductDetailsResponse);
    }

    private QueryProductDetailsParams.Product createProductQuery(String productId) {
        return QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
    }

    /**
     * Each returned product updates its own button; products matching neither id are ignored by
     * updateButtonWithPrice.
     */
    private void handleProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (ProductDetails productDetails : productDetailsList) {
                updateButtonWithPrice(productDetails);
            }
        } else {
            handleBillingError(billingResult);
        }
    }

    private void updateButtonWithPrice(ProductDetails productDetails) {
        if (isDestroyed) return;
        runOnUiThread(() -> {
            // Uses the one-time offer's price string, which is already formatted by the billing
            // library, and fills it into the per-product format string.
            String price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
            if (productDetails.getProductId().equals(BASIC_PRODUCT_ID)) {
                purchaseBasic.setText(getString(R.string.buy_basic_format, price));
            } else if (productDetails.getProductId().equals(PREMIUM_PRODUCT_ID)) {
                purchasePremium.setText(getString(R.string.buy_premium_format, price));
            }
        });
    }

    /**
     * Product details are fetched again for the one product on every tap, rather than reusing the
     * ones from queryAvailableProducts, and the loading dialog covers that query.
     */
    private void initiatePurchase(String productId) {
        showLoadingDialog("Preparing purchase...");
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(createProductQuery(productId));

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            hideLoadingDialog();
            // Only the first returned entry is used; an OK result with an empty list is also
            // passed to handleBillingError.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                launchBillingFlow(productDetailsList.get(0));
            } else {
                handleBillingError(billingResult);
            }
        });
    }

    private void launchBillingFlow(ProductDetails productDetails) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(List.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()))
                .build();

        // Only a failure to open the purchase sheet is handled here; the outcome of the purchase
        // itself arrives later in onPurchasesUpdated.
        BillingResult result = billingClient.launchBillingFlow(this, params);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            handleBillingError(result);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // purchases may be null even on OK, so both conditions are required before iterating.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            showMessage("Purchase cancelled");
        } else {
            handleBillingError(billingResult);
        }
    }

    /**
     * New purchases and restored ones both come through here. Only PURCHASED unlocks features;
     * PENDING only shows a message, and any other state is ignored.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (purchase.getProducts().contains(BASIC_PRODUCT_ID)) {
                unlockBasicFeatures();
            } else if (purchase.getProducts().contains(PREMIUM_PRODUCT_ID)) {
                unlockPremiumFeatures();
            }

            // The billing library refunds one-time purchases that are never acknowledged, so each
            // unacknowledged purchase is acknowledged here; already acknowledged ones skip the
            // call.
            if (!purchase.isAcknowledged()) {
                acknowledgePurchase(purchase);
            }

            // The plan label is "Basic" if the purchase contains the basic id and "Premium" for
            // anything else.
            showPurchaseSuccessAndRestart(purchase.getProducts().contains(BASIC_PRODUCT_ID) ? "Basic" : "Premium");

        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            showMessage("Purchase is pending. Please complete payment");
        }
    }

    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        // A failure is only logged. The purchase stays unacknowledged, so the next purchase query
        // passes it through handlePurchase and acknowledges it again.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.e(TAG, "Error acknowledging purchase: " + billingResult.getDebugMessage());
            }
        });
    }

    private void restorePurchases() {
        // Restore needs a ready connection; it does not call connectToBillingService, it only asks
        // the user to retry.
        if (!billingClient.isReady()) {
            showMessage("Billing service not ready. Please try again");
            return;
        }
        showLoadingDialog("Restoring purchases...");
        queryPurchases();
    }

    /**
     * Called both after billing setup and from restorePurchases, so both paths share
     * handleRestoredPurchases and its messages.
     */
    private void queryPurchases() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, this::handleRestoredPurchases);
    }

    private void handleRestoredPurchases(BillingResult billingResult, List<Purchase> purchases) {
        // Hides the loading dialog in every case, including the connection-time query that did not
        // open one.
        hideLoadingDialog();
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // With an empty result the "No purchases found" message appears, including on the
            // automatic query after connecting.
            if (purchases.isEmpty()) {
                showMessage("No purchases found");
            } else {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
                // Shown once after the whole list, in addition to any per-purchase success dialogs
                // from handlePurchase.
                showRestartAlertDialog();
            }
        } else {
            handleBillingError(billingResult);
        }
        // Refreshes the buttons from PurchaseManager after any flags written by handlePurchase.
        checkUnlockedFeatures();
    }

    /**
     * The dialog cannot be cancelled, so pressing OK is the only way forward, and it restarts the
     * app after one second.
     */
    private void showPurchaseSuccessAndRestart(String plan) {
        runOnUiThread(() -> {
            if (!isDestroyed) {
                new MaterialAlertDialogBuilder(UpgradeActivity.this)
                        .setTitle("Purchase Successful")
                        .setMessage(plan + " features have been unlocked. The app will now restart for changes to take effect.")
                        .setPositiveButton("OK", (dialog, which) -> {
                            dialog.dismiss();
                            // The one-second delay lets the dialog finish dismissing before the
                            // process is stopped.
                            new Handler(Looper.getMainLooper()).postDelayed(this::restartApp, 1000);
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }

    private void showRestartAlertDialog() {
        runOnUiThread(() -> {
            if (!isDestroyed) {
                new MaterialAlertDialogBuilder(UpgradeActivity.this)
                        .setTitle("Purchase Restored")
                        .setMessage("Your purchases have been restored. The app needs to restart to apply the changes.")
                        .setPositiveButton("Restart Now", (dialog, which) -> {
                            dialog.dismiss();
                            // Unlike the purchase dialog, this restarts immediately without a
                            // delay.
                            restartApp();
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }

    private void unlockBasicFeatures() {
        // The flag is stored through PurchaseManager; the rest of the app reads it from there
        // after the restart.
        PurchaseManager.setBasicPurchased(this, true);
        showMessage("Basic features unlocked!");
    }

    private void unlockPremiumFeatures() {
        PurchaseManager.setPremiumPurchased(this, true);
        showMessage("Premium features unlocked!");
    }

    /**
     * Flags are read on the calling thread and the buttons are changed on the UI thread. Buttons
     * are only disabled here, never enabled again.
     */
    private void checkUnlockedFeatures() {
        if (isDestroyed) return;
        boolean basicUnlocked = PurchaseManager.isBasicPurchased(this);
        boolean premiumUnlocked = PurchaseManager.isPremiumPurchased(this);

        runOnUiThread(() -> {
            if (basicUnlocked) {
                purchaseBasic.setEnabled(false);
                purchaseBasic.setText(R.string.basic_purchased);
            }
            if (premiumUnlocked) {
                purchasePremium.setEnabled(false);
                purchasePremium.setText(R.string.premium_purchased);
            }
        });
    }

    private void handleBillingError(BillingResult billingResult) {
        // The user sees the library's debug message as is, prefixed with "Error: ".
        String message = "Error: " + billingResult.getDebugMessage();
        Log.e(TAG, message);
        showMessage(message);
    }

    /**
     * Billing callbacks may not run on the main thread, so toasts are posted through runOnUiThread
     * and dropped once the activity is destroyed.
     */
    private void showMessage(String message) {
        runOnUiThread(() -> {
            if (!isDestroyed)
                Toast.makeText(UpgradeActivity.this, message, Toast.LENGTH_SHORT).show();
        });
    }

    private void showLoadingDialog(String message) {
        runOnUiThread(() -> {
            if (!isDestroyed) {
                try {
                    FragmentManager fm = getSupportFragmentManager();
                    // Reusing the fragment with the "loading" tag makes repeated calls change the
                    // text of one dialog instead of stacking several.
                    LoadingDialogFragment existingFragment = (LoadingDialogFragment) fm.findFragmentByTag("loading");
                    if (existingFragment != null) {
                        existingFragment.setMessage(message);
                    } else {
                        loadingDialog = new LoadingDialogFragment();
                        loadingDialog.setMessage(message);
                        // show can throw IllegalStateException after the state has been saved; the
                        // catch below turns that into a log entry.
                        loadingDialog.show(fm, "loading");
                    }
                } catch (IllegalStateException e) {
                    Log.e(TAG, "Could not show loading dialog", e);
                }
            }
        });
    }

    private void hideLoadingDialog() {
        runOnUiThread(() -> {
            try {
                LoadingDialogFragment fragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("loading");
                if (fragment != null) {
                    // State-loss dismissal lets this run from onPause, onDestroy or late callbacks
                    // after the instance state has been saved.
                    fragment.dismissAllowingStateLoss();
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "Could not hide loading dialog", e);
            }
        });
    }

    private void restartApp() {
        // The launcher intent relaunches the app's entry activity; if there is none, the app still
        // closes without a relaunch.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, and
            // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // Fires about 100 ms from now, after System.exit below has ended the process, so
                // the app starts again in a fresh process.
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
            }
        }
        finish();
        System.exit(0);
    }

    private void addFeature(LinearLayout container, int iconRes, String title,
                            String description, boolean isPremium) {
        // Early return if container is null or activity is destroyed
        if (isDestroyed || container == null) return;

        // Get layout inflater and inflate the view
        LayoutInflater inflater = getLayoutInflater();
        // Inflating with attachToRoot false gives the item the container's layout params without
        // adding it, so a row is added only once it is filled.
        View itemView = inflater.inflate(R.layout.item_premium_feature, container, false);
        // Each child view is looked up and set on its own, so a layout missing one of them still
        // yields a partial row.
        if (itemView == null) return;

        try {
            // Find views in the inflated layout
            ImageView iconView = itemView.findViewById(R.id.feature_icon);
            TextView titleView = itemView.findViewById(R.id.feature_title);
            TextView descriptionView = itemView.findViewById(R.id.feature_description);
            TextView premiumTag = itemView.findViewById(R.id.premium_tag);

            // Set content for each view with null checks
            if (iconView != null) {
                iconView.setImageResource(iconRes);
            }
            if (titleView != null) {
                titleView.setText(title);
            }
            if (descriptionView != null) {
                descriptionView.setText(description);
            }
            if (premiumTag != null) {
                // GONE instead of INVISIBLE removes the tag's space entirely for non-premium rows.
                premiumTag.setVisibility(isPremium ? View.VISIBLE : View.GONE);
            }

            // Add the configured view to container only if everything else succeeded
            container.addView(itemView);

        } catch (Exception e) {
            Log.e(TAG, "Error adding feature view", e);
            // Don't add the view if there was an error
        }
    }

    /**
     * Builds five fixed rows in display order; only the second and third carry the premium tag.
     */
    private void setupFeatures() {
        LinearLayout container = findViewById(R.id.feature_container);
        if (container == null) return;

        // Clearing first means a repeat call rebuilds the list instead of adding duplicates.
        container.removeAllViews();

        try {
            addFeature(container, R.drawable.no_ads,
                    getString(R.string.feature_no_ads),
                    getString(R.string.desc_no_ads),
                    false);

            addFeature(container, R.drawable.density,
                    getString(R.string.feature_nd_filters),
                    getString(R.string.desc_nd_filters),
                    true);

            addFeature(container, R.drawable.pix,
                    getString(R.string.feature_dual_pixel),
                    getString(R.string.desc_dual_pixel),
                    true);

            addFeature(container, R.drawable.steady,
                    getString(R.string.feature_steady_shot),
                    getString(R.string.desc_steady_shot),
                    false);

            addFeature(container, R.drawable.isr,
                    getString(R.string.feature_iso_range),
                    getString(R.string.desc_iso_range),
                    false);

        } catch (Resources.NotFoundException e) {
            // getString throws NotFoundException for a missing string; rows added before the
            // failing one stay in the container.
            Log.e(TAG, "Error loading feature resources", e);
            showMessage("Error loading features");
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up button leaves through the same ad-then-finish path as the close
            // button.
            showInterstitialAndFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects when returning to the screen after a failed or dropped connection; the
        // isBillingConnecting check avoids a second attempt right after onCreate.
        if (billingClient != null && !billingClient.isReady() && !isBillingConnecting) {
            connectToBillingService();
        }
        // Picks up purchases recorded while the activity was in the background.
        checkUnlockedFeatures();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hide any showing loading dialogs when activity goes to background
        hideLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        // Set before ending the connection so that callbacks triggered by teardown see the
        // activity as gone.
        isDestroyed = true;
        isBillingConnecting = false;
        if (billingClient != null) {
            // After this, billingClient is null; connectToBillingService and retryConnection
            // return on isDestroyed before they use it.
            billingClient.endConnection();
            billingClient = null;
        }
        mInterstitialAd = null;
        hideLoadingDialog();
        loadingDialog = null;
        super.onDestroy();
    }

    /**
     * Must stay a public static class so the fragment manager can recreate it without the activity
     * instance.
     */
    public static class LoadingDialogFragment extends DialogFragment {
        /**
         * Holds the text until onCreateDialog runs, because setMessage is called before show.
         */
        private String message = "Loading...";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressBar progressBar = new ProgressBar(getContext());
            int padding = getResources().getDimensionPixelSize(R.dimen.dialog_padding);
            progressBar.setPadding(padding, padding, padding, padding);

            // Not cancelable, so only hideLoadingDialog or dismiss closes it.
            return new AlertDialog.Builder(requireContext())
                    .setView(progressBar)
                    .setMessage(message)
                    .setCancelable(false)
                    .create();
        }

        /**
         * Stores the text for a later onCreateDialog and, if the dialog already exists, also
         * changes its displayed message.
         */
        public void setMessage(String message) {
            this.message = message;
            if (getDialog() instanceof AlertDialog) {
                ((AlertDialog) getDialog()).setMessage(message);
            }
        }

        @Override
        public void onDestroyView() {
            // For retained instances the dismiss message is cleared before the view is destroyed,
            // so the dialog is not dismissed just because the view goes away.
            if (getDialog() != null && getRetainInstance()) {
                getDialog().setDismissMessage(null);
            }
            super.onDestroyView();
        }

        /**
         * A plain dismiss after the instance state has been saved throws IllegalStateException, so
         * this falls back to dismissal with state loss.
         */
        @Override
        public void dismiss() {
            try {
                super.dismiss();
            } catch (IllegalStateException e) {
                // Fall back when the state has already been saved
                dismissAllowingStateLoss();
            }
        }
    }
}
