// Stand-in for the ad service's InterstitialAd (com.google.android.gms.ads is not served): there is
// no ad server, so a load never completes, isLoaded() stays false and no listener is called.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    /**
     * Does nothing here, whereas the library opens the loaded ad full screen.
     */
    public void show() {
    }
}
