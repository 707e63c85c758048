/*
 * launch hands this test's store to Launch.start and returns the resumed QtActivity, keeping its
 * controller. idle runs the main looper's queued tasks, which is where the Facebook session's
 * state changes and Graph callbacks are delivered.
 */
package org.kde.necessitas.origo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.facebook.Session;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.ralmerio.circus.ShadowIncredibleCircusJNI;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Clears the shared statics (engine, Facebook session and account); each test gets a fresh store. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected InAppBillingService store;
    /**
     * Set by launch, so tests can drive later lifecycle steps such as pause, stop, destroy or
     * saveInstanceState on the same activity.
     */
    protected ActivityController<QtActivity> controller;

    @Before
    public void clearState() {
        ShadowIncredibleCircusJNI.told.clear();
        Session.setActiveSession(null);
        Session.setAccount(null);
        store = new InAppBillingService(RuntimeEnvironment.getApplication());
    }

    protected QtActivity launch() {
        controller = Launch.start(store);
        return controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
