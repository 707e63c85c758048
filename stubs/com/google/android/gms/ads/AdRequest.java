// Stand-in for the ad service's AdRequest: the ad servers can't be had here, so a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {}

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
