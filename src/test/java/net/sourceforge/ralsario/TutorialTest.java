/*
 * Runs the Tutorial activity under Robolectric and checks its list, status bar colour, banner and
 * dismiss button against PurchaseManager's flags. open() drains the main looper after setup so
 * that work posted by the AdView here has run. Each call to open() builds a new activity, so a
 * test that sets a flag must do so before it opens the screen.
 */
package net.sourceforge.ralsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    private static Tutorial open() {
        Tutorial activity = Robolectric.setupActivity(Tutorial.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Builds and binds a holder by hand instead of reading on-screen rows, because RecyclerView
     * creates views only for rows that fit. View type 0 is passed because TutorialAdapter has only
     * one row type.
     */
    private static String title(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.tutorial_title)).getText().toString();
    }

    @Test
    public void opensWithTheTutorialEntriesInOrder() {
        Tutorial activity = open();
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Checking index 0 and index 22 of 23 pins both ends of the order, so an entry added,
        // dropped or moved at either end fails.
        assertEquals(23, list.getAdapter().getItemCount());
        assertEquals("Take Photo", title(list, 0));
        assertEquals("Zebra Stripes", title(list, 22));
    }

    @Test
    public void adsStartOnlyWhileNothingIsBought() {
        LinearLayout banner = open().findViewById(R.id.bannerContainer);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // The basic flag is cleared before premium is set, so each flag is shown to empty the
        // banner container on its own.
        PurchaseManager.setBasicPurchased(RuntimeEnvironment.getApplication(), true);
        assertEquals(0, ((LinearLayout) open().findViewById(R.id.bannerContainer)).getChildCount());
        PurchaseManager.setBasicPurchased(RuntimeEnvironment.getApplication(), false);
        PurchaseManager.setPremiumPurchased(RuntimeEnvironment.getApplication(), true);
        assertEquals(0, ((LinearLayout) open().findViewById(R.id.bannerContainer)).getChildCount());
    }

    @Test
    public void closingCancelsTheBannerLoadStillPending() {
        ActivityController<Tutorial> controller = Robolectric.buildActivity(Tutorial.class).setup();
        AdView banner = (AdView) ((LinearLayout) controller.get().findViewById(R.id.bannerContainer)).getChildAt(0);
        // loadAd posts onAdLoaded to the main looper. Destroying the activity before the idle must
        // keep that callback from running, which the empty FadeMove log then shows.
        ShadowLog.clear();
        banner.loadAd(new AdRequest.Builder().build());
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("FadeMove").isEmpty());
    }

    @Test
    public void dismissFinishesAfterTheLoadedInterstitial() {
        Tutorial activity = open();
        activity.findViewById(R.id.dismissButton).performClick();
        // The finish comes from work posted to the main looper, so it is only seen after the idle
        // below.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dismissFinishesAtOnceWithoutAnAd() {
        // With premium bought no ad is involved, so the click finishes the activity without any
        // idle.
        PurchaseManager.setPremiumPurchased(RuntimeEnvironment.getApplication(), true);
        Tutorial activity = open();
        activity.findViewById(R.id.dismissButton).performClick();
        assertTrue(activity.isFinishing());
    }
}
