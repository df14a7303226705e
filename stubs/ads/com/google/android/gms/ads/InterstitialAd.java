/*
 * Stand-in for the ad service's full-screen ad (no ad service is reachable here): it loads
 * nothing, so isLoaded() stays false and show() is never reached. Only the members the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * There is no check that a unit id was set, while the real class throws when loadAd comes
     * first.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
