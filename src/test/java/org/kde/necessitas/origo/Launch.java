/*
 * Prints, from a launched app with an empty store, its content views, banner height, whether
 * billing got bound and what reached the engine. start is also how AppTest launches each test's
 * activity.
 */
package org.kde.necessitas.origo;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralmerio.circus.ShadowIncredibleCircusJNI;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as the device would: `mvn -q test -Dtest=Launch`. Not a test: surefire's patterns skip it. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        // A new store with no products and no purchases.
        QtActivity activity = start(new InAppBillingService(RuntimeEnvironment.getApplication())).get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            System.out.println("content view: " + content.getChildAt(i));
        }
        System.out.println("banner height: " + activity.m_admob.bannerHeight() + " px");
        System.out.println("billing bound: "
                + !shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        System.out.println("engine: " + ShadowIncredibleCircusJNI.told);
    }

    /** Registers the store as the device's Play Store billing service, then creates, starts and resumes the app. */
    static ActivityController<QtActivity> start(InAppBillingService store) {
        // Robolectric gives this store's binder only to a bindService call whose intent equals
        // this one, so the action and package must match what the app binds with.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "InAppBillingService"), store);
        // setup runs create, start, postCreate, resume and visible in that order.
        return Robolectric.buildActivity(QtActivity.class).setup();
    }
}
