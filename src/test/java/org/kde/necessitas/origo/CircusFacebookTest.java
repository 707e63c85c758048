/*
 * Tests of the Facebook helper against the Facebook classes in stubs, where login succeeds only
 * when a test has set an account JSON through Session.setAccount. Each login is followed by idle,
 * because the session reports its state on the main looper. The engine's side is checked through
 * the told map of what reached IncredibleCircusJNI.
 */
package org.kde.necessitas.origo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.ralmerio.circus.ShadowIncredibleCircusJNI.told;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.facebook.AppEventsLogger;
import com.facebook.Session;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CircusFacebookTest extends AppTest {

    /**
     * Lenient JSON (single quotes, unquoted keys) that org.json accepts: the player with id 1 and
     * two friends with ids 2 and 3, each with a picture URL.
     */
    private static final String ACCOUNT = "{id: '1', name: 'Ann', picture: {data: {url: 'p1'}}, friends: {data: ["
            + "{id: '2', name: 'Bob', picture: {data: {url: 'p2'}}}, {id: '3', name: 'Cy', picture: {data: {url: 'p3'}}}]}}";

    /**
     * The account must be set before login, since the stub session issues a token only when an
     * account exists.
     */
    private QtActivity logIn() throws Exception {
        Session.setAccount(new JSONObject(ACCOUNT));
        QtActivity activity = launch();
        activity.m_facebook.login();
        idle();
        return activity;
    }

    @Test
    public void loginHandsProfileAndFriendsToEngine() throws Exception {
        logIn();
        assertEquals(Session.getActiveSession().getAccessToken(), told.get("accessToken"));
        assertEquals(true, told.get("logged"));
        assertEquals(Arrays.asList("Ann", "1", "p1"), Arrays.asList(told.get("name"), told.get("facebookId"), told.get("pictureURL")));
        // The engine's friend list counts the player too, as "id name url" strings in account
        // order: the player first, then the two friends.
        assertEquals(Arrays.asList("1 Ann p1", "2 Bob p2", "3 Cy p3"), told.get("friends"));
        assertEquals(Arrays.asList("1", "2", "3"), told.get("friendsIDs"));
        assertEquals(true, told.get("dataLoaded"));
    }

    /**
     * With no account the session closes as a failed login, and the engine hears logged and
     * socialLoading both false.
     */
    @Test
    public void loginWithoutAccountFails() {
        QtActivity activity = launch();
        activity.m_facebook.login();
        idle();
        assertEquals(false, told.get("logged"));
        assertEquals(false, told.get("socialLoading"));
        assertFalse(activity.m_facebook.logged());
    }

    @Test
    public void offlineStartThenNetworkReturns() throws Exception {
        // Built without setup, so the network can be cut before onCreate runs.
        ActivityController<QtActivity> controller = Robolectric.buildActivity(QtActivity.class);
        ConnectivityManager network = controller.get().getSystemService(ConnectivityManager.class);
        // Kept so the same network info can be restored later.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        QtActivity activity = controller.setup().get();
        activity.m_facebook.login();
        idle();
        // Offline, login ends the loading state but opens no session and never reports logged at
        // all.
        assertEquals(false, told.get("socialLoading"));
        assertNull(Session.getActiveSession());
        assertNull(told.get("logged"));

        shadowOf(network).setActiveNetworkInfo(online);
        assertEquals(0, activity.m_facebook.friends().length);
        activity.m_facebook.logout();
        // Request code 1001 with RESULT_OK and the purchase data reaches the billing helper
        // through QtActivity.onActivityResult, whatever the state of the Facebook side.
        Intent purchase = new Intent().putExtra("INAPP_PURCHASE_DATA", store.recordPurchase("circus.noads"));
        activity.onActivityResult(1001, Activity.RESULT_OK, purchase);
        assertEquals(true, told.get("noAds"));
        // A full pause, stop, save, restart, start and resume round trip, after which login with
        // an account still works.
        controller.pause().stop().saveInstanceState(new Bundle()).restart().start().resume();
        Session.setAccount(new JSONObject(ACCOUNT));
        activity.m_facebook.login();
        idle();
        assertEquals(true, told.get("logged"));
    }

    @Test
    public void friendsThenLogout() throws Exception {
        QtActivity activity = logIn();
        // friends() gives only the friends' names, leaving out the player who is in the engine's
        // list.
        assertArrayEquals(new String[] {"Bob", "Cy"}, activity.m_facebook.friends());
        Session.setAccount(null);
        // With the account gone the answer is empty, although the session is still open.
        assertEquals(0, activity.m_facebook.friends().length);

        activity.m_facebook.logout();
        idle();
        assertFalse(activity.m_facebook.logged());
        assertEquals(0, activity.m_facebook.friends().length);
    }

    @Test
    public void savedSessionOpensAgainWithoutLogin() throws Exception {
        logIn();
        String token = Session.getActiveSession().getAccessToken();
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // Drops the active session and the account, so only the saved Bundle can bring the login
        // back.
        clearState();

        QtActivity activity = Robolectric.buildActivity(QtActivity.class).setup(saved).get();
        idle();
        assertTrue(activity.m_facebook.logged());
        assertEquals(token, told.get("accessToken"));
    }

    @Test
    public void resumeActivatesApp() {
        // The activation list is static and shared across tests, so it is emptied first; launching
        // then records exactly one activation.
        AppEventsLogger.activatedAppIds.clear();
        launch();
        assertEquals(Arrays.asList("000000000000000"), AppEventsLogger.activatedAppIds);
    }
}
