// Stand-in for the game's native engine behind IncredibleCircusJNI, which isn't here: a Robolectric shadow
// that keeps what the engine was told, by name, where a test or the launch can read it. Tests clear it themselves.
package org.ralmerio.circus;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records each call the game makes to its engine in the shared static map told: flag and string
 * setters overwrite one key each, while friends added and items bought build up, in call order, in
 * one list per key. The scale factor is the system display's density.
 */
@Implements(IncredibleCircusJNI.class)
public class ShadowIncredibleCircusJNI {

    public static final Map<String, Object> told = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    private static void add(String name, String value) {
        ((List<String>) told.computeIfAbsent(name, key -> new ArrayList<String>())).add(value);
    }

    @Implementation
    protected static void enableUpdates() {
        told.put("updates", true);
    }

    @Implementation
    protected static void disableUpdates() {
        told.put("updates", false);
    }

    @Implementation
    protected static void resume() {
        told.put("resumed", true);
    }

    @Implementation
    protected static void pause() {
        told.put("resumed", false);
    }

    @Implementation
    protected static void facebookSetSocialLoading(boolean loading) {
        told.put("socialLoading", loading);
    }

    @Implementation
    protected static void facebookSetLogged(boolean logged) {
        told.put("logged", logged);
    }

    @Implementation
    protected static void facebookSetFacebookId(String facebookId) {
        told.put("facebookId", facebookId);
    }

    @Implementation
    protected static void facebookSetName(String name) {
        told.put("name", name);
    }

    @Implementation
    protected static void facebookSetPictureURL(String pictureURL) {
        told.put("pictureURL", pictureURL);
    }

    @Implementation
    protected static void facebookSetAccessToken(String accessToken) {
        told.put("accessToken", accessToken);
    }

    @Implementation
    protected static void facebookAddFriend(String facebookId, String name, String pictureURL) {
        add("friends", facebookId + " " + name + " " + pictureURL);
    }

    @Implementation
    protected static void facebookSetFriendsIDs(String[] friendsIDs) {
        told.put("friendsIDs", Arrays.asList(friendsIDs));
    }

    @Implementation
    protected static void facebookSetDataLoaded(boolean dataLoaded) {
        told.put("dataLoaded", dataLoaded);
    }

    @Implementation
    protected static void itemBought(String item) {
        add("itemsBought", item);
    }

    @Implementation
    protected static void setNoAds() {
        told.put("noAds", true);
    }

    @Implementation
    protected static float scaleFactor() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
