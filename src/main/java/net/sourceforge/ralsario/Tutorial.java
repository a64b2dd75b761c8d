/*
 * Shows a scrollable list of camera feature tips on an edge-to-edge screen and, for users with no
 * purchase, serves a banner ad and an interstitial ad. onCreate sets up window drawing, inflates
 * the layout and starts the ads SDK, whose completion callback loads both ads asynchronously while
 * the list and dismiss button are built. The interstitial field is the state shared between
 * loading and dismissing: tapping dismiss shows the ad if one has loaded and finishes the activity
 * once it closes or fails to show, otherwise it finishes straight away.
 */
package net.sourceforge.ralsario;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.color.DynamicColors;

import java.util.ArrayList;
import java.util.List;

/** The Tutorial activity shows a tutorial to the user.
 */
public class Tutorial extends AppCompatActivity {


	/**
	 * Null until the load callback delivers an ad, set back to null on load failure or after the
	 * ad is dismissed; the dismiss button reads it to choose between showing an ad and finishing
	 * at once.
	 */
	private InterstitialAd mInterstitialAd;
	private AdView adView;
	/**
	 * Host layout for the banner; the ad-load path and getAdSize both check it for null.
	 */
	private LinearLayout bannerContainer;

	private RecyclerView recyclerView;
	private TutorialAdapter adapter;
	private ImageView dismissButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Dynamic colors are applied before setContentView so that the inflated views pick up the
		// themed colors.
		super.onCreate(savedInstanceState);

		// Apply Material You Dynamic Colors if available
		DynamicColors.applyToActivityIfAvailable(this);

		makeStatusBarTransparent();

		// Set the layout
		setContentView(R.layout.activity_tutorial);

		// Looked up before the SDK starts because the initialization callback reads this field.
		bannerContainer = findViewById(R.id.bannerContainer);

		// Initialize the Mobile Ads SDK
		if (PurchaseManager.shouldShowAds(this)) {
			// Initialization is asynchronous, so the listener can run after the rest of onCreate
			// has finished and the list is already shown.
			MobileAds.initialize(this, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {
					// Once the SDK is initialized, load the ads
					if (bannerContainer != null) {
						loadBannerAd();
					} else {
						Log.e("FadeMove", "Banner container is null");
					}
					loadInterstitialAd();
				}
			});
		}

		// Consuming the insets at the content root stops them reaching child views, so with decor
		// fitting turned off the content draws under the status bar with no added padding.
		setupWindowInsets();

		recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		List<TutorialItem> items = createTutorialItems();
		adapter = new TutorialAdapter(items);
		recyclerView.setAdapter(adapter);

		// Must be found before setupClickListeners, which dereferences it.
		dismissButton = findViewById(R.id.dismissButton);

		setupClickListeners();
	}

	@Override
	protected void onDestroy() {
		// adView is created only once the banner starts loading, so it can still be null here;
		// destroying it releases the ad view along with the activity.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	private void setupClickListeners() {
		dismissButton.setOnClickListener(v -> {
			if (mInterstitialAd != null) {
				// show() needs the activity as context and displays the ad full screen over this
				// screen.
				mInterstitialAd.show(this); // Show the interstitial ad
				mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {
						// Cleared so a dismissed ad is not reused, then the activity closes.
						mInterstitialAd = null;
						finish(); // Finish the activity after ad is dismissed
					}
					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						finish(); // If ad fails to show, still finish the activity
					}
				});
			} else {
				finish(); // If no ad is loaded, finish the activity
			}
		});
	}

	/**
	 * Builds the fixed list of tips, each pairing a drawable, a title and a description, in the
	 * order they appear on screen.
	 */
	private List<TutorialItem> createTutorialItems() {
		List<TutorialItem> items = new ArrayList<>();
		items.add(new TutorialItem(R.drawable.ic_camera, "Take Photo", "Tap the camera button to capture a photo. The app will automatically focus and adjust exposure."));
		items.add(new TutorialItem(R.drawable.take_video_selector, "Record Video", "Switch to video mode and press the record button to start/stop video recording."));
		items.add(new TutorialItem(R.drawable.flash_on, "Flash Settings", "Toggle between auto, on, and off flash modes for different lighting conditions."));
		items.add(new TutorialItem(R.drawable.ic_hdr_on_white_48dp, "HDR Mode", "Enable HDR for high contrast scenes to capture more detail in highlights and shadows."));
		items.add(new TutorialItem(R.drawable.ic_exposure_white_48dp, "Exposure Compensation", "Adjust the exposure slider to make your image brighter or darker."));
		items.add(new TutorialItem(R.drawable.focus_mode_fixed, "Manual Focus", "Tap on the screen to focus, or use the manual focus slider for precise control."));
		items.add(new TutorialItem(R.drawable.shortcut_gallery, "Gallery Access", "Swipe right or tap the thumbnail to access your captured photos and videos."));
		items.add(new TutorialItem(R.drawable.settings, "Advanced Settings", "Access the settings menu for more options like resolution, GPS tagging, and color effects."));
		items.add(new TutorialItem(R.drawable.ic_burst_mode_white_48dp, "Burst Mode", "Long press the shutter button to capture a rapid sequence of photos."));
		items.add(new TutorialItem(R.drawable.ic_timer_white_48dp, "Self-Timer", "Set a countdown timer for hands-free shooting or group photos."));
		items.add(new TutorialItem(R.drawable.ic_photo_size_select_large_white_48dp, "Composition Grid", "Enable grid lines to help compose your shots using the rule of thirds."));
		items.add(new TutorialItem(R.drawable.baseline_panorama_horizontal_white_48, "Panorama Mode", "Capture wide-angle panoramic shots by panning your device."));
		items.add(new TutorialItem(R.drawable.raw_icon, "RAW Capture", "Save photos in RAW format for maximum editing flexibility."));
		items.add(new TutorialItem(R.drawable.iso_icon, "ISO Adjustment", "Manually adjust ISO sensitivity for low-light or action shots."));
		items.add(new TutorialItem(R.drawable.white_balance_unlocked, "White Balance", "Fine-tune white balance settings for accurate color representation."));
		items.add(new TutorialItem(R.drawable.ic_stat_notify_take_photo, "Scene Modes", "Choose from various preset scene modes for optimal settings in different environments."));
		items.add(new TutorialItem(R.drawable.ic_timelapse_white_48dp, "Time-lapse", "Create time-lapse videos by automatically capturing photos at set intervals."));
		items.add(new TutorialItem(R.drawable.ic_slow_motion_video_white_48dp, "Slow Motion", "Record slow-motion videos to capture fast-moving subjects in detail."));
		items.add(new TutorialItem(R.drawable.ic_face_white_48dp, "Face Detection", "Automatically detect and focus on faces in your frame."));
		items.add(new TutorialItem(R.drawable.ic_text_format_red_48dp, "Photo Stamp", "Add date, time, or location stamps to your photos."));
		items.add(new TutorialItem(R.drawable.ic_mic_white_48dp, "Voice Control", "Use voice commands to take photos or start video recording."));
		items.add(new TutorialItem(R.drawable.focus_mode_macro, "Focus Peaking", "Highlight in-focus areas to assist with manual focusing."));
		items.add(new TutorialItem(R.drawable.key_visualizer, "Zebra Stripes", "Display zebra patterns to indicate over-exposed areas in your frame."));
		return items;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplied each time the window regains focus, so the layout flags hold after another
		// window such as the interstitial has covered this one.
		if (hasFocus) {
			hideSystemUI();
		}
	}

	/**
	 * These flags only let content lay out behind the status bar with stable insets; they do not
	 * hide the system bars.
	 */
	private void hideSystemUI() {
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}
	/**
	 * A translucent status flag would override setStatusBarColor, and the status bar color only
	 * takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, hence the clear, add and set order.
	 */
	private void makeStatusBarTransparent() {
		Window window = getWindow();

		// Clear any previous flags for statusbar translucent
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


		// Add flag to draw behind the status bar
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		// Set the status bar to transparent
		window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
		// Allow the content to be drawn under the status bar
		WindowCompat.setDecorFitsSystemWindows(window, false);
	}

	private void setupWindowInsets() {
		// Apply window insets listener
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),
				(v, windowInsets) -> {
					// Consume the insets so that they don't propagate further
					return WindowInsetsCompat.CONSUMED;
				});

		// setAppearanceLightStatusBars(true) makes the status-bar icons dark so they stay readable
		// over light content behind the transparent bar.
		WindowInsetsControllerCompat insetsController = ViewCompat.getWindowInsetsController(getWindow().getDecorView());
		if (insetsController != null) {
			insetsController.setAppearanceLightStatusBars(true);
		}

	}

	/**
	 * Skips loading while an ad is already held, so a repeat call does not replace a ready ad. The
	 * result arrives only through the callback: success stores the ad for the dismiss button, and
	 * failure leaves the field null so dismissing just finishes.
	 */
	public void loadInterstitialAd() {
		if (mInterstitialAd == null) {
			AdRequest adRequest = new AdRequest.Builder().build();
			// The ad unit ID comes from the int1 string resource.
			String adUnitId = getResources().getString(R.string.int1);

			InterstitialAd.load(this, adUnitId, adRequest, new InterstitialAdLoadCallback() {
				@Override
				public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
					mInterstitialAd = interstitialAd; // Ad is loaded and ready to show
				}
				@Override
				public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
					mInterstitialAd = null; // Ad failed to load
				}
			});
		}
	}

	/**
	 * Builds the banner view in code, sizes it with getAdSize, and requests a collapsible banner
	 * through the AdMob network extras.
	 */
	private void loadBannerAd() {
		// Initialize AdView
		adView = new AdView(this);
		String adUnitId = getResources().getString(R.string.BannerAd);
		adView.setAdUnitId(adUnitId);
		// Set the ad size
		AdSize adSize = getAdSize();
		adView.setAdSize(adSize);

		// Build the AdRequest
		Bundle extras = new Bundle();
		// The collapsible extra with value bottom asks AdMob for a collapsible banner anchored to
		// the bottom edge.
		extras.putString("collapsible", "bottom");

		AdRequest adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.build();

		// Add the AdView to the container
		if (bannerContainer != null) {
			// The view is attached to the container before loading, so it is already on screen
			// when the ad arrives.
			bannerContainer.addView(adView);
			adView.loadAd(adRequest);

			// Set the ad listener
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					Log.d("FadeMove", "Banner ad loaded successfully.");
					Log.i("FadeMove", "Banner ad loaded successfully."); // Use Log.i for INFO level
				}

				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					Log.e("FadeMove", "Banner ad failed to load: " + loadAdError.getMessage());
					Log.i("FadeMove", "Banner failed to load."); // Use Log.i for INFO level
				}
			});
		} else {
			Log.e("FadeMove", "Banner container is null while loading ad");
		}
	}




	/**
	 * Adaptive banners take a width in density-independent pixels, so the container width in
	 * pixels is divided by the screen density. Before layout the container width reads 0, and the
	 * full screen width is used instead. For example, width 0 on a 1080-pixel screen with density
	 * 2.75 gives 1080 / 2.75 = 392.7, truncated to 392.
	 */
	private AdSize getAdSize() {
		// Calculate the width of the ad based on the screen width
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density = outMetrics.density;

		// Ensure bannerContainer is not null before accessing its width
		float adWidthPixels = (bannerContainer != null) ? bannerContainer.getWidth() : 0;
		if (adWidthPixels == 0) {
			adWidthPixels = outMetrics.widthPixels;
		}

		int adWidth = (int) (adWidthPixels / density);
		// The SDK picks the banner height for this width in the current orientation.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

}
