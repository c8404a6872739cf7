/*
 * Runs the character picker screen: five animated character icons and a back button, with banner,
 * native and interstitial ads when the network check passes. Tapping a character stores its avatar
 * key and caller name in SessionManager, then either shows a ready MAX interstitial or opens
 * SchedualActivity directly. The adFlag field carries the pending action into the ad callbacks, so
 * onAdHidden knows whether to open SchedualActivity (1) or finish (any other value, set to 2 by
 * back). Failed loads retry on the shared handler with a growing delay, and onDestroy clears those
 * retries and destroys the interstitial.
 */
package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.R;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.native_ads.native_ads_applovin;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils.Constants;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils.SessionManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.concurrent.TimeUnit;

public class ChractersActivity extends AppCompatActivity implements View.OnClickListener, MaxAdListener {

    private AdView mAdView;
    private SessionManager sessionManager;

    private ImageView iv_back;
    private ImageView iv_boboi_icon, iv_gopal_icon, iv_fang_icon, iv_ying_icon, iv_yaya_icon;

    private FrameLayout container;
    private AlertDialog loadind_dialog;

    //applovin_max
    private MaxInterstitialAd interstitialAd_Max;
    /**
     * Count of consecutive failed interstitial loads; it sets the retry delay and is zeroed on
     * each successful load.
     */
    private int retryAttempt;
    /**
     * Holds the pending reload retries so onDestroy can drop them all with one call.
     */
    private final Handler handler = new Handler();
    /**
     * Pending action for when the interstitial closes: 1 opens the schedule screen, while 2 (back)
     * or the initial 0 finishes this activity.
     */
    private int adFlag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chracters);

        sessionManager = new SessionManager(this);
        init();
    }

    private void init(){
        iv_back = findViewById(R.id.iv_back);

        container = findViewById(R.id.container);

        iv_boboi_icon = findViewById(R.id.iv_boboi_icon);
        iv_gopal_icon = findViewById(R.id.iv_gopal_icon);
        iv_fang_icon = findViewById(R.id.iv_fang_icon);
        iv_ying_icon = findViewById(R.id.iv_ying_icon);
        iv_yaya_icon = findViewById(R.id.iv_yaya_icon);

        // One Animation instance is started on all five icons, so they zoom in together on the
        // same timeline.
        Animation zoomInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        iv_boboi_icon.startAnimation(zoomInAnimation);
        iv_gopal_icon.startAnimation(zoomInAnimation);
        iv_fang_icon.startAnimation(zoomInAnimation);
        iv_ying_icon.startAnimation(zoomInAnimation);
        iv_yaya_icon.startAnimation(zoomInAnimation);

        iv_back.setOnClickListener(this);

        iv_boboi_icon.setOnClickListener(this);
        iv_gopal_icon.setOnClickListener(this);
        iv_fang_icon.setOnClickListener(this);
        iv_ying_icon.setOnClickListener(this);
        iv_yaya_icon.setOnClickListener(this);

        // Offline, no ads are requested and the interstitial stays null, so every tap and back
        // press takes the direct path without an ad.
        if(Constants.isNetworkAvailable(ChractersActivity.this)){
            showWorkingDialog();

            // The blocking wait dialog is dismissed after a fixed 5000 ms whether or not any ad
            // has loaded by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeWorkingDialog();
                }
            }, 5000);

            initInterstitialMax();

            // The container and both native unit ids go to native_ads_applovin; the instance is
            // not kept in a field.
            new native_ads_applovin(container,this,getString(R.string.applovin_native), getString(R.string.admob_native));

            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

        }else{
            container.removeAllViews();
        }
    }

    /**
     * The dialog is non-cancelable, so back cannot close it and only removeWorkingDialog does;
     * each call replaces the field.
     */
    private void showWorkingDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Please Wait");
        builder.setMessage("Ad is loading...");
        loadind_dialog = builder.create();
        loadind_dialog.setCancelable(false);
        loadind_dialog.show();
    }
    /**
     * The null check and reset let the timer call this after the dialog is already gone without a
     * second dismiss.
     */
    private void removeWorkingDialog(){
        if(null != loadind_dialog){
            loadind_dialog.dismiss();
            loadind_dialog = null;
        }
    }

    /**
     * Creates the single interstitial for this screen and starts the first load; results arrive
     * through this activity's MaxAdListener methods.
     */
    void initInterstitialMax() {
        interstitialAd_Max = new MaxInterstitialAd(getString(R.string.applovin_inter), this);
        interstitialAd_Max.setListener(this);

        // Load the first ad
        interstitialAd_Max.loadAd();
    }


    @Override
    public void onAdLoaded(@NonNull MaxAd maxAd) {
        Log.d("ooooooooo", "onAdLoaded");
        // A success ends the retry sequence, so the next failure waits 2 seconds again.
        retryAttempt = 0;
    }

    @Override
    public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError maxError) {
        Log.d("ooooooooo", "onAdLoadFailed");
        retryAttempt++;
        // The delay is 2^min(6, attempts) seconds: the 1st failure waits 2 s, the 3rd waits 8 s,
        // and the 6th and every later one waits 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

        // The retry is posted to handler, which onDestroy clears.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reloads the same instance rather than creating a new one.
                interstitialAd_Max.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) {
        Log.d("ooooooooo", "onAdDisplayFailed");
        // The ad did not show, so the tap goes on as if it had closed; onAdHidden also reloads
        // the ad.
        onAdHidden(maxAd);
    }

    @Override
    public void onAdDisplayed(@NonNull MaxAd maxAd) {
        Log.d("ooooooooo", "onAdDisplayed");
    }

    @Override
    public void onAdClicked(@NonNull MaxAd maxAd) {
        Log.d("ooooooooo", "onAdClicked");
    }

    @Override
    public void onAdHidden(@NonNull MaxAd maxAd) {
        Log.d("ooooooooo", "onAdHidden");
        // adFlag is set just before every showAd call, so it reflects the action that opened this
        // ad; it is never reset.
        if (adFlag == 1) {
            startActivity(new Intent(ChractersActivity.this, SchedualActivity.class));
        } else {
            finish();
        }
        // Starts loading the next interstitial whether this activity navigated or finished, so a
        // later tap can show one.
        interstitialAd_Max.loadAd();
    }

    @Override
    public void onClick(View view) {
        // The character cases differ only in the avatar key and caller name stored before the same
        // ad-or-navigate step.
        switch (view.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_boboi_icon:
                // Stored before the ad decision, so the values are set on both the ad path and the
                // direct path.
                sessionManager.setAvatarImg("avatar_boboi");
                sessionManager.setCallerName("Boboi Boy");

                // When no ad is ready, the schedule screen opens at once and no ad is shown for
                // this tap.
                if (interstitialAd_Max != null && interstitialAd_Max.isReady()) {
                    adFlag = 1;
                    interstitialAd_Max.showAd();
                } else {
                    startActivity(new Intent(this, SchedualActivity.class));
                }
                break;
            case R.id.iv_gopal_icon:
                sessionManager.setAvatarImg("avatar_gopal");
                sessionManager.setCallerName("Gopal Kumar");

                if (interstitialAd_Max != null && interstitialAd_Max.isReady()) {
                    adFlag = 1;
                    interstitialAd_Max.showAd();
                } else {
                    startActivity(new Intent(this, SchedualActivity.class));
                }
                break;
            case R.id.iv_fang_icon:
                sessionManager.setAvatarImg("avatar_fang");
                sessionManager.setCallerName("Fang");

                if (interstitialAd_Max != null && interstitialAd_Max.isReady()) {
                    adFlag = 1;
                    interstitialAd_Max.showAd();
                } else {
                    startActivity(new Intent(this, SchedualActivity.class));
                }
                break;
            case R.id.iv_ying_icon:
                sessionManager.setAvatarImg("avatar_ying");
                sessionManager.setCallerName("Ying");

                if (interstitialAd_Max != null && interstitialAd_Max.isReady()) {
                    adFlag = 1;
                    interstitialAd_Max.showAd();
                } else {
                    startActivity(new Intent(this, SchedualActivity.class));
                }
                break;
            case R.id.iv_yaya_icon:
                sessionManager.setAvatarImg("avatar_yaya");
                sessionManager.setCallerName("Yaya");

                if (interstitialAd_Max != null && interstitialAd_Max.isReady()) {
                    adFlag = 1;
                    interstitialAd_Max.showAd();
                } else {
                    startActivity(new Intent(this, SchedualActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pending load retries are dropped first so none runs against the interstitial destroyed
        // next.
        handler.removeCallbacksAndMessages(null);
        if (interstitialAd_Max != null) {
            interstitialAd_Max.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Also reached from the back icon; with a ready ad, finishing waits for onAdHidden (or
        // onAdDisplayFailed) because adFlag is 2.
        if (interstitialAd_Max != null && interstitialAd_Max.isReady()) {
            adFlag = 2;
            interstitialAd_Max.showAd();
        } else {
            finish();
        }
    }
}
