/*
 * Loads an AppLovin MAX native ad into a given container. A binder maps the native_applovin
 * layout's title, body and button ids to the ad's fields, and the loader fills a view built from
 * that binder. On success the container shows only the loaded view; on failure it is emptied,
 * which ends the fallback chain started by native_ads.
 */
package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.native_ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.R;

/**
 * Loads an AppLovin MAX native ad into the container, bound to native_applovin; when none loads,
 * the container is emptied.
 */
public class native_ads_applovin {

    public native_ads_applovin(FrameLayout container, Activity activity, String applovinNativeId, String admobNativeId) {
        // The ids here must exist in native_applovin, or the loader has no views to put the ad's
        // text in.
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.native_applovin)
                .setTitleTextViewId(R.id.title_text_view)
                .setBodyTextViewId(R.id.body_text_view)
                .setCallToActionButtonId(R.id.cta_button)
                .build();
        // Tied to the given ad unit id and activity.
        MaxNativeAdLoader nativeAdLoader = new MaxNativeAdLoader(applovinNativeId, activity);
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                // Replaces any previous content, so the container holds exactly one ad view.
                container.removeAllViews();
                container.addView(nativeAdView);
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                // Emptying on failure leaves the slot blank rather than showing a stale ad;
                // HomeScreenTest expects zero children when nothing fills.
                container.removeAllViews();
            }
        });
        // The view passed in is the one filled by the binder; results arrive through the listener
        // above.
        nativeAdLoader.loadAd(new MaxNativeAdView(binder, activity));
    }
}
