/*
 * Robolectric tests of the ad helper, reached through a launched QtActivity. The banner, found by
 * view id 69, appears in a layout with a close button and leaves it when hidden or destroyed. The
 * interstitial is shown and the next one requested, and clicking the close button starts the
 * no-ads purchase.
 */
package org.kde.necessitas.origo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.ralmerio.circus.ShadowIncredibleCircusJNI.told;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;

public class AdmobTest extends AppTest {

    /**
     * idle runs the tasks queued on the main looper before the banner is looked up by its id; the
     * lookup gives null if no such view is attached.
     */
    private AdView showBanner(QtActivity activity) {
        activity.m_admob.showBannerAds();
        idle();
        return activity.findViewById(69);
    }

    @Test
    public void bannerShowsWithCloseButtonThenHides() {
        QtActivity activity = launch();
        AdView banner = showBanner(activity);
        ViewGroup layout = (ViewGroup) banner.getParent();
        // Two children: the banner, and at index 1 the close button that the third test clicks.
        assertEquals(2, layout.getChildCount());
        assertTrue(banner.isLoaded());
        assertEquals(50, activity.m_admob.bannerHeight());

        activity.m_admob.hideBannerAds();
        idle();
        assertEquals(0, layout.getChildCount());
        assertNull(activity.findViewById(69));
    }

    @Test
    public void interstitialShowsLoadedAdOnceAndRequestsNext() {
        QtActivity activity = launch();
        // InterstitialAd keeps static counters that other tests also raise, so the check is on the
        // rise from these values: one show and one new request.
        int shown = InterstitialAd.shown, requested = InterstitialAd.requested;
        activity.m_admob.showInterstitialAds();
        idle();
        assertEquals(shown + 1, InterstitialAd.shown);
        assertEquals(requested + 1, InterstitialAd.requested);
    }

    @Test
    public void closeButtonStartsNoAdsPurchase() throws Exception {
        QtActivity activity = launch();
        ViewGroup layout = (ViewGroup) showBanner(activity).getParent();
        layout.getChildAt(1).performClick();
        // Without the no-ads item owned, the click starts a purchase flow with request code 1001
        // and tells the engine nothing.
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertNull(told.get("noAds"));

        // Once the store holds the item and the helper has read owned items again, the same click
        // tells the engine noAds instead.
        store.recordPurchase("circus.noads");
        activity.m_inApp.queryOwnedItems();
        idle();
        layout.getChildAt(1).performClick();
        idle();
        assertEquals(true, told.get("noAds"));
    }

    @Test
    public void pauseResumeAndDestroyReachBanner() {
        QtActivity activity = launch();
        AdView banner = showBanner(activity);
        activity.m_admob.pause();
        assertTrue(banner.isPaused());
        activity.m_admob.resume();
        assertFalse(banner.isPaused());
        // Destroy also detaches the banner, so the id lookup gives null.
        activity.m_admob.destroy();
        assertTrue(banner.isDestroyed());
        assertNull(activity.findViewById(69));
    }
}
