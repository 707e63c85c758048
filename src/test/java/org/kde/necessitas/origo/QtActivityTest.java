/*
 * Checks that launching wires the helpers into the activity, that pause, stop and destroy reach
 * the engine and the billing connection, and that noAdsPurchased both tells the engine and removes
 * the banner.
 */
package org.kde.necessitas.origo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.ralmerio.circus.ShadowIncredibleCircusJNI.told;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.facebook.Session;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class QtActivityTest extends AppTest {

    @Test
    public void launchJoinsHelpersAndPassesLifecycleOn() throws Exception {
        // Recorded before launch, so the ownership check passes only if the helper reads owned
        // items during start-up.
        store.recordPurchase("fake_product01");
        QtActivity activity = launch();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Launch adds exactly one view to the content frame and opens a Facebook session even with
        // no account set.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertNotNull(Session.getActiveSession());
        // Launch binds one billing connection, and destroy later unbinds one.
        assertEquals(1, app.getBoundServiceConnections().size());
        assertTrue(activity.m_inApp.isItemOwned("fake_product01"));
        // onStart and onResume reach the engine as updates and resumed set to true; pause and then
        // stop turn them false.
        assertEquals(true, told.get("updates"));
        assertEquals(true, told.get("resumed"));

        controller.pause();
        assertEquals(false, told.get("resumed"));
        controller.stop().destroy();
        assertEquals(false, told.get("updates"));
        assertEquals(1, app.getUnboundServiceConnections().size());
    }

    @Test
    public void noAdsPurchasedTellsEngineAndHidesBanner() {
        QtActivity activity = launch();
        activity.m_admob.showBannerAds();
        idle();
        assertNotNull(activity.findViewById(69));

        activity.noAdsPurchased();
        idle();
        assertEquals(true, told.get("noAds"));
        assertNull(activity.findViewById(69));
    }
}
