// Stand-in for the ad service's AdListener (com.google.android.gms.ads is not served): no ad ever
// loads here, so no event is ever sent.
package com.google.android.gms.ads;

/**
 * Only onAdClosed is kept; the library's class also has onAdLoaded and onAdFailedToLoad.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
