// Stand-in for the ad service's banner AdView (com.google.android.gms.ads is not served): an empty
// View that the layouts place; with no ad server nothing loads into it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    /**
     * A plain View here, whereas the library's AdView is a ViewGroup, so nothing can be added to
     * this one.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
