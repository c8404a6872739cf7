// Stand-in for the AppLovin MAX SDK (not served by any registry here). Ads are not served: every
// load reports no fill through the main looper. A test's own call may set testFill (title, body,
// call to action) to have the next loads render that ad into the given view.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader {
    public static String[] testFill = null;

    private final String adUnitId;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(MaxNativeAdView view) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (testFill == null) {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError() { });
                return;
            }
            view.render(testFill[0], testFill[1], testFill[2]);
            listener.onNativeAdLoaded(view, new MaxAd() { });
        });
    }
}
