// Stand-in for the AppLovin MAX SDK (not served by any registry here): the binder's layout,
// inflated into a plain FrameLayout.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaxNativeAdView extends FrameLayout {
    final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        LayoutInflater.from(context).inflate(binder.layoutId, this, true);
    }

    void render(String title, String body, String callToAction) {
        ((TextView) findViewById(binder.titleId)).setText(title);
        ((TextView) findViewById(binder.bodyId)).setText(body);
        ((TextView) findViewById(binder.callToActionId)).setText(callToAction);
    }
}
