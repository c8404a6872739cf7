// Stand-in for the Google Mobile Ads SDK (not served by any registry here): a banner slot. Ads are not
// served, so a load leaves it empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // No fill: the banner stays empty and no listener is set by the app to be told.
    }
}
