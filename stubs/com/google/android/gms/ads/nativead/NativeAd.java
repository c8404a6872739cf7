// Stand-in for the Google Mobile Ads SDK (not served by any registry here): a native ad's assets.
package com.google.android.gms.ads.nativead;

/**
 * Public constructor, unlike the SDK's abstract NativeAd.
 */
public class NativeAd {
    private final String headline, body, callToAction;

    public NativeAd(String headline, String body, String callToAction) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
