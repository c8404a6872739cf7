/*
 * Runs the home screen: four animated menu tiles, banner and native ads, overlay and camera
 * permission requests, and an optional scheduled notification. Tapping video, voice or character
 * while online sets adFlag to 1, 2 or 3 and loads an AdMob interstitial; when it closes, the flag
 * picks the call type and ChractersActivity opens. If AdMob fails to load or show,
 * initInterstitialMax builds a fresh MAX interstitial that is shown as soon as it loads, and its
 * hidden, load-failed and display-failed callbacks all do the same flag-based navigation. Offline
 * taps skip ads and navigate directly, the talk tile always opens ChatActivity, and back goes to
 * ExitActivity.
 */
package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.R;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.native_ads.native_ads;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils.Constants;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils.Helper;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils.MyBounceInterpolator;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils.SessionManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, MaxAdListener {

    private SessionManager sessionManager;
    private ImageView iv_image_video, iv_image_voice, iv_image_character, iv_image_talk;
    private ImageView iv_video_text, iv_voice_text, iv_character_text, iv_talk_text;
    private LinearLayout ll_video, ll_voice, ll_character, ll_talk;

    private FrameLayout container;
    private AdView mAdView;

    private AlertDialog loadind_dialog;

    //applovin_max
    private MaxInterstitialAd interstitialAd_Max;

    //admob
    private InterstitialAd interstitialAd_admob;

    /**
     * Pending menu choice carried across the ad callbacks: 1 video, 2 voice, 3 character; it stays
     * 0 until the first online tap and is never reset.
     */
    int adFlag;

    /**
     * Request code for the overlay settings screen, matched in onActivityResult to re-check the
     * permission.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
    private static final int MY_REQUEST_CODE = 17326;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sessionManager = new SessionManager(this);
        // Scheduling runs on every creation of this screen while the notification setting is on.
        if(sessionManager.getNotification()){
            Helper.scheduleNotification(MainActivity.this);
        }

        init();
    }

    private void init(){
        container = findViewById(R.id.container);

        iv_image_video = findViewById(R.id.iv_image_video);
        iv_image_voice = findViewById(R.id.iv_image_voice);
        iv_image_character = findViewById(R.id.iv_image_character);
        iv_image_talk = findViewById(R.id.iv_image_talk);

        iv_video_text = findViewById(R.id.iv_video_text);
        iv_voice_text = findViewById(R.id.iv_voice_text);
        iv_character_text = findViewById(R.id.iv_character_text);
        iv_talk_text = findViewById(R.id.iv_talk_text);

        ll_video = findViewById(R.id.ll_video);
        ll_voice = findViewById(R.id.ll_voice);
        ll_character = findViewById(R.id.ll_character);
        ll_talk = findViewById(R.id.ll_talk);

        Animation zoomInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        Animation topToBottomAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_to_top);
        Animation bubbleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bubble);

        iv_image_video.startAnimation(zoomInAnimation);
        iv_image_voice.startAnimation(zoomInAnimation);
        iv_image_character.startAnimation(zoomInAnimation);
        iv_image_talk.startAnimation(zoomInAnimation);

        zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {

            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // These two values go to MyBounceInterpolator for the bubble animation; the four text
        // images share that one instance and bounce in step.
        double amplitude = 0.2;
        double frequency = 20.0;

        bubbleAnimation.setInterpolator(new MyBounceInterpolator(amplitude, frequency));

        iv_video_text.startAnimation(bubbleAnimation);
        iv_voice_text.startAnimation(bubbleAnimation);
        iv_character_text.startAnimation(bubbleAnimation);
        iv_talk_text.startAnimation(bubbleAnimation);

        ll_video.setOnClickListener(this);
        ll_voice.setOnClickListener(this);
        ll_character.setOnClickListener(this);
        ll_talk.setOnClickListener(this);

        // Permissions are requested on every creation, before the network branch, whether or not
        // ads load.
        takePermission();

        // Online only: a 5-second wait dialog, the native ad and the banner; no interstitial is
        // preloaded here, since that happens per tap.
        if(Constants.isNetworkAvailable(MainActivity.this)){
            showWorkingDialog();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeWorkingDialog();
                }
            }, 5000);

            // The native helper gets the container and both unit ids; the instance is not kept in
            // a field.
            new native_ads(container,this,getString(R.string.applovin_native), getString(R.string.admob_native));

            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

        }else{
            container.removeAllViews();
        }
    }

    /**
     * Non-cancelable, so only removeWorkingDialog closes it; each call replaces the field.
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
     * Clearing the field after dismiss makes later calls, from the timer or an ad callback, do
     * nothing.
     */
    private void removeWorkingDialog(){
        if(null != loadind_dialog){
            loadind_dialog.dismiss();
            loadind_dialog = null;
        }
    }

    /**
     * Shows the wait dialog, then loads a fresh AdMob interstitial for the current adFlag; nothing
     * is cached between taps, so each tap waits for its own load.
     */
    public void initInterstitialAdmob(){
        showWorkingDialog();
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,getString(R.string.admob_inter), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // Kept only until the ad is dismissed or fails to show.
                interstitialAd_admob = interstitialAd;
                // The callback is attached before show, so both dismissal and show failure are
                // caught.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        removeWorkingDialog();
                        interstitialAd_admob = null;
                        Log.d("TAG_ADMOB", "The ad was dismissed.");

                        // Example: after a voice tap adFlag is 2, so the call type becomes
                        // voiceCall and the characters screen opens; for 3 the call type stored
                        // earlier is left as it was.
                        if(adFlag == 1){
                            sessionManager.setCallType(Constants.videoCall);
                            startActivity(new Intent(MainActivity.this, ChractersActivity.class));
                        }
                        if (adFlag == 2) {
                            sessionManager.setCallType(Constants.voiceCall);
                            startActivity(new Intent(MainActivity.this, ChractersActivity.class));
                        }
                        if (adFlag == 3) {
                            startActivity(new Intent(MainActivity.this, ChractersActivity.class));
                        }
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        // A show failure falls through to MAX, whose callbacks then finish the
                        // navigation.
                        interstitialAd_admob = null;
                        initInterstitialMax();
                        Log.d("TAG_ADMOB", "The ad failed to show.");
                    }
                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("TAG_ADMOB", "The ad was shown.");
                    }
                });

                if (interstitialAd_admob != null) {
                    // The dialog closes just before the full-screen ad appears.
                    removeWorkingDialog();
                    interstitialAd_admob.show(MainActivity.this);
                } else {
                    initInterstitialMax();
                }
            }
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d("TAG_ADMOB", "The ad was error." + loadAdError.getMessage());
                interstitialAd_admob = null;
                // A load failure also goes to MAX, so the tap reaches ChractersActivity through
                // the MAX callbacks.
                initInterstitialMax();
            }
        });
    }

    //max
    void initInterstitialMax() {
        // The AdMob step's wait dialog is closed here, since the MAX callbacks navigate on.
        removeWorkingDialog();
        // A new MAX instance is built on each fallback, rather than reusing one loaded earlier;
        // the earlier one is destroyed first.
        if (interstitialAd_Max != null) {
            interstitialAd_Max.destroy();
        }
        interstitialAd_Max = new MaxInterstitialAd(getString(R.string.applovin_inter), this);
        interstitialAd_Max.setListener(this);

        // Load the first ad
        interstitialAd_Max.loadAd();
    }

    @Override
    public void onAdLoaded(@NonNull MaxAd maxAd) {
        Log.d("ooooooooo", "onAdLoaded");
        // Shown at once, since MAX is used here only as the fallback for a tap that is already
        // waiting.
        if (interstitialAd_Max.isReady()) {
            interstitialAd_Max.showAd();
        }
    }

    @Override
    public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError maxError) {
        // If MAX fails too, navigation still happens without any ad; there is no retry at this end
        // of the chain.
        Log.d("ooooooooo", "onAdLoadFailed");
        if(adFlag == 1){
            sessionManager.setCallType(Constants.videoCall);
            startActivity(new Intent(MainActivity.this, ChractersActivity.class));
        }
        if (adFlag == 2) {
            sessionManager.setCallType(Constants.voiceCall);
            startActivity(new Intent(MainActivity.this, ChractersActivity.class));
        }
        if (adFlag == 3) {
            startActivity(new Intent(MainActivity.this, ChractersActivity.class));
        }
    }

    @Override
    public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) {
        Log.d("ooooooooo", "onAdDisplayFailed");
        // Same flag-based navigation as onAdHidden, so a failed display does not block the tap.
        if(adFlag == 1){
            sessionManager.setCallType(Constants.videoCall);
            startActivity(new Intent(MainActivity.this, ChractersActivity.class));
        }
        if (adFlag == 2) {
            sessionManager.setCallType(Constants.voiceCall);
            startActivity(new Intent(MainActivity.this, ChractersActivity.class));
        }
        if (adFlag == 3) {
            startActivity(new Intent(MainActivity.this, ChractersActivity.class));
        }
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
        // Mirrors onAdDismissedFullScreenContent: 1 and 2 set the call type, while 3 keeps the
        // stored one.
        if(adFlag == 1){
            sessionManager.setCallType(Constants.videoCall);
            startActivity(new Intent(MainActivity.this, ChractersActivity.class));
        }
        if (adFlag == 2) {
            sessionManager.setCallType(Constants.voiceCall);
            startActivity(new Intent(MainActivity.this, ChractersActivity.class));
        }
        if (adFlag == 3) {
            startActivity(new Intent(MainActivity.this, ChractersActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the latest MAX fallback instance, if one was ever built.
        if (interstitialAd_Max != null) {
            interstitialAd_Max.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not return to an earlier screen from here; ExitActivity opens and this screen
        // finishes.
        startActivity(new Intent(MainActivity.this, ExitActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_video:
                // Offline, adFlag is left unchanged and the call type is set directly before
                // navigating.
                if(Constants.isNetworkAvailable(MainActivity.this)){
                    adFlag = 1;
                    initInterstitialAdmob();
                }else{
                    sessionManager.setCallType(Constants.videoCall);
                    startActivity(new Intent(MainActivity.this, ChractersActivity.class));
                }
                break;
            case R.id.ll_voice:
                if(Constants.isNetworkAvailable(MainActivity.this)){
                    adFlag = 2;
                    initInterstitialAdmob();
                }else{
                    sessionManager.setCallType(Constants.voiceCall);
                    startActivity(new Intent(MainActivity.this, ChractersActivity.class));
                }
                break;
            case R.id.ll_character:
                if(Constants.isNetworkAvailable(MainActivity.this)){
                    // Character opens the same screen without setting a call type, keeping
                    // whatever was stored before.
                    adFlag = 3;
                    initInterstitialAdmob();
                }else{
                    startActivity(new Intent(MainActivity.this, ChractersActivity.class));
                }
                break;
            case R.id.ll_talk:
                // Talk ignores network state and shows no interstitial; the extras pass a user id
                // of 1, the top-bar name and the two status strings.
                Intent talk_activity = new Intent(MainActivity.this, ChatActivity.class);
                talk_activity.putExtra("USER_ID", 1);
                talk_activity.putExtra("USER_NAME", getResources().getString(R.string.top_bar_txt));
                talk_activity.putExtra("USER_ONLINE", "online");
                talk_activity.putExtra("USER_TYPING", "Typing");
                startActivity(talk_activity);
                break;
        }
    }

    // get overlay and camera permissions
    private void takePermission() {
        // Overlay permission is requested only on API 28 and above, through the settings screen
        // that checkPermission opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!Settings.canDrawOverlays(this)) {
                checkPermission();
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSPARENT);
        }

        // Camera is requested with request code 1 whenever it is not already granted, on each
        // creation.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    //check permission
    public void checkPermission() {
        if (!Settings.canDrawOverlays(this)) {
            // Opens the system overlay settings page for this package through a package: URI.
            Intent _Intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(_Intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from settings without the grant reopens the page, so the user is sent back
        // each time until they allow it.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (!Settings.canDrawOverlays(this)) {
                checkPermission();
            }
        }

        if (requestCode == MY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

            } else if (resultCode == RESULT_CANCELED) {

            } else if (resultCode == 1 && resultCode != 1) {
                Log.d("RESULT_IN_APP_FAILED:", "" + resultCode);
            }
        }
    }
}
