// Stand-in for the ad service's full-screen ad: no ad server is reached; it counts the ads requested and shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public static int requested = 0;
    public static int shown = 0;

    private boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    public void loadAd(AdRequest request) {
        requested++;
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            shown++;
            loaded = false;
        }
    }
}
