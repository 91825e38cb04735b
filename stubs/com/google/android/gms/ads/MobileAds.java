// Stand-in for the ad service's MobileAds (com.google.android.gms.ads is not served): the app's
// start-up call; there is no ad server to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * The application id is ignored here, whereas the library starts its SDK with it.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
