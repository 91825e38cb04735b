// Stand-in for the ad service's AdSize (com.google.android.gms.ads is not served): a size in dp,
// which the stand-in ad views do not use, as no ad fills them.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Width and height are dropped here, whereas the library keeps them for getWidth and
     * getHeight.
     */
    public AdSize(int width, int height) {
    }
}
