/*
 * Declares static methods implemented in native code. Ads, Facebook and billing code call them to
 * push login state, user and friend data, purchases and no-ads status to the native side, and read
 * back a display scale.
 */
package org.ralmerio.circus;

public class IncredibleCircusJNI {
    public static native void enableUpdates();
    public static native void disableUpdates();
    public static native void resume();
    public static native void pause();
    public static native void facebookSetSocialLoading(boolean loading);
    public static native void facebookSetLogged(boolean logged);
    public static native void facebookSetFacebookId(String facebookId);
    public static native void facebookSetName(String name);
    public static native void facebookSetPictureURL(String pictureURL);
    public static native void facebookSetAccessToken(String accessToken);
    public static native void facebookAddFriend(String facebookId, String name, String pictureURL);
    public static native void facebookSetFriendsIDs(String [] friendsIDs);
    public static native void facebookSetDataLoaded(boolean dataLoaded);
    public static native void itemBought(String item);
    public static native void setNoAds();
    /**
     * Admob multiplies this scale, rounded up, by 21 to size the close image.
     */
    public static native float scaleFactor();
}
