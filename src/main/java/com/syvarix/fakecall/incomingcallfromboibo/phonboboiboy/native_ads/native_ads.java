/*
 * Fills a container with a native ad, trying AdMob first. The loaded ad's headline, body and
 * call-to-action are bound into an inflated native_admob view that replaces whatever the container
 * held. If AdMob reports a load failure, native_ads_applovin is started with the same container
 * and ids, and that class empties the container when it also fails. HomeScreenTest checks both
 * ends of this chain: one child when AdMob fills, none when no network fills.
 */
package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.native_ads;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Loads an AdMob native ad into the container, bound to native_admob. When AdMob has none, the
 * AppLovin MAX native ad is tried instead.
 */
public class native_ads {

    /**
     * All work starts in the constructor and the instance keeps no fields; both ids are needed
     * because a failure hands them on to the AppLovin loader.
     */
    public native_ads(FrameLayout container, Activity activity, String applovinNativeId, String admobNativeId) {
        AdLoader adLoader = new AdLoader.Builder(activity, admobNativeId)
                .forNativeAd(nativeAd -> {
                    // Inflated with attachToRoot false so it can be populated before being added
                    // to the container.
                    NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.native_admob, container, false);
                    TextView headline = adView.findViewById(R.id.ad_headline);
                    TextView body = adView.findViewById(R.id.ad_body);
                    TextView callToAction = adView.findViewById(R.id.ad_call_to_action);
                    headline.setText(nativeAd.getHeadline());
                    body.setText(nativeAd.getBody());
                    callToAction.setText(nativeAd.getCallToAction());
                    // Registering the text views tells the ad view which views are the ad's
                    // assets, and setNativeAd then attaches the ad to this view.
                    adView.setHeadlineView(headline);
                    adView.setBodyView(body);
                    adView.setCallToActionView(callToAction);
                    adView.setNativeAd(nativeAd);
                    // Clears the container first, so it ends with exactly the new ad view.
                    container.removeAllViews();
                    container.addView(adView);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Fallback to the second network; the container is left as it was until
                        // that load finishes.
                        new native_ads_applovin(container, activity, applovinNativeId, admobNativeId);
                    }
                })
                .build();
        // Loading is asynchronous; either the native ad callback or onAdFailedToLoad runs later.
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
