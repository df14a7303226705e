/*
 * Stand-in for the ad service's banner view (no ad service is reachable here): an empty frame that
 * the layouts inflate; loadAd loads nothing. Only the members the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    /**
     * No ad size or unit id is read from the layout attributes, which the real view takes from
     * them.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
