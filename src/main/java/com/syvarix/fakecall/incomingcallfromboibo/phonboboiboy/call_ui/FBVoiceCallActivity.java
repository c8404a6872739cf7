/*
 * Fakes an incoming voice call: a looping ringtone plays under the caller's name and avatar from
 * SessionManager. Answering swaps the panels, replaces the ringtone with a looping call clip and
 * starts a runnable that rewrites the call timer from the moment of answering. Decline, the back
 * arrow and hang up show an interstitial when one is ready and otherwise finish at once; failed ad
 * loads retry with growing delays. onDestroy removes every handler callback, which stops the timer
 * and any pending retry, then frees the ad and the player.
 */
package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.call_ui;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.R;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils.SessionManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.concurrent.TimeUnit;

//Facebook Voice Call Activity
@SuppressLint("SetTextI18n")
public class FBVoiceCallActivity extends AppCompatActivity implements MaxAdListener {

    /**
     * calling shows the layout's text until answering, then the elapsed call time.
     */
    private TextView calling, tv_Caller_name;

    /**
     * StartTime is the uptime at answering; TimeBuff stays 0 here, so UpdateTime is simply the
     * time since answering.
     */
    private long StartTime = 0L, UpdateTime = 0L, MillisecondTime;
    long TimeBuff = 0L;
    /**
     * Holds the ringtone until answering, then the call clip; onDestroy releases whichever one it
     * holds.
     */
    private MediaPlayer mp;
    private RelativeLayout answer, decline, hangUp;
    private LinearLayout ringingPanel, inCallPanel;
    private ImageView imgBack, imageView;
    int MilliSeconds;
    private Handler handler;
    private int Seconds, Minutes, hours;

    private CircleImageView circleImageView;
    SessionManager sessionManager;


    private MaxInterstitialAd interstitialAd_Max;
    private int retryAttempt;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // semi-transparent black status bar
        getWindow().setStatusBarColor(0x44000000);
        setContentView(R.layout.activity_fb_voice_call);

        sessionManager = new SessionManager(FBVoiceCallActivity.this);

        initInterstitialMax();

        handler = new Handler();
        ringingPanel = findViewById(R.id.laybawah1);
        inCallPanel = findViewById(R.id.laybawah2);
        calling = findViewById(R.id.txtwaktu);
        mp = MediaPlayer.create(this, R.raw.fb_tunes);
        mp.start();
        mp.setLooping(true);

        decline = findViewById(R.id.laytolak);
        decline.setOnClickListener(v -> {

            // Ad ready: show it and let onAdHidden finish; otherwise finish and stop the ringtone
            // now.
            if (interstitialAd_Max != null && interstitialAd_Max.isReady()) {
                interstitialAd_Max.showAd();
            } else {
                finish();
                mp.stop();
            }
        });

        imgBack = findViewById(R.id.imgback2);
        tv_Caller_name = findViewById(R.id.tv_Caller_name);
        imgBack.setOnClickListener(v -> {

            if (interstitialAd_Max != null && interstitialAd_Max.isReady()) {
                interstitialAd_Max.showAd();
            } else {
                finish();
                mp.stop();
            }
        });

        hangUp = findViewById(R.id.laytolak2);
        hangUp.setOnClickListener(v -> {
            if (interstitialAd_Max != null && interstitialAd_Max.isReady()) {
                interstitialAd_Max.showAd();
            } else {
                finish();
                mp.stop();
            }
        });

        answer = findViewById(R.id.layterima);
        answer.setOnClickListener(v -> {

            // Records the start first, then posts the timer with no delay so the display begins at
            // 00:00:00.
            StartTime = SystemClock.uptimeMillis();
            handler.postDelayed(runnable, 0);

            ringingPanel.setVisibility(View.GONE);
            inCallPanel.setVisibility(View.VISIBLE);
            // The ringtone is stopped and released before mp points at the call clip, so onDestroy
            // releases only the clip's player.
            mp.stop();
            mp.release();
            mp = new MediaPlayer();
            mp.release();
            mp = MediaPlayer.create(this, R.raw.boboi_audio);
            mp.setLooping(true);
            mp.start();

        });

        circleImageView = findViewById(R.id.fbimguser);
        imageView = findViewById(R.id.imgback);
        String avatarName = sessionManager.getAvatarImg();
        String callerName = sessionManager.getCallerName();
        // Yields 0 when no drawable matches; only a null name uses the bundled icon.
        int avatarId = getResources().getIdentifier(avatarName, "drawable", getPackageName());
        tv_Caller_name.setText(callerName);
        if (avatarName != null) {
            circleImageView.setImageResource(avatarId);
        } else {
            circleImageView.setImageDrawable(getResources().getDrawable(R.drawable.boboi_icon));
        }


    }

    void initInterstitialMax() {
        interstitialAd_Max = new MaxInterstitialAd(getString(R.string.applovin_inter), this);
        interstitialAd_Max.setListener(this);

        interstitialAd_Max.loadAd();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        Log.d("ooooooooo", "onAdLoaded");
        retryAttempt = 0;
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Log.d("ooooooooo", "onAdLoadFailed");
        retryAttempt++;
        // The delay is 2 to the power min(6, attempts) seconds, e.g. 2 s after one failure, capped
        // at 64 s from the sixth.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAd_Max.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d("ooooooooo", "onAdDisplayFailed");
        // Starts a new load after the failed display.
        interstitialAd_Max.loadAd();
        // The ad did not show, so the tap ends the call as if it had closed.
        onAdHidden(ad);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Log.d("ooooooooo", "onAdDisplayed");
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        Log.d("ooooooooo", "onAdClicked");
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Log.d("ooooooooo", "onAdHidden");
        // Runs after the ad closes, or straight from onAdDisplayFailed; stops whichever player mp
        // holds, ringtone or call clip.
        finish();
        mp.stop();
    }

    /**
     * Recomputes the clock from uptime on each run; e.g. 3,725,000 ms gives 3725 s, so 62 minutes
     * and 5 s, then 1 hour and 2 minutes, shown as 01:02:05.
     */
    public Runnable runnable = new Runnable() {

        public void run() {

            MillisecondTime = SystemClock.uptimeMillis() - StartTime;

            UpdateTime = TimeBuff + MillisecondTime;

            Seconds = (int) (UpdateTime / 1000);

            Minutes = Seconds / 60;

            Seconds = Seconds % 60;

            hours = Minutes / 60;

            MilliSeconds = (int) (UpdateTime % 1000);

            calling.setText(String.format("%02d", hours) + ":" + String.format("%02d", Minutes % 60) + ":" + String.format("%02d", Seconds));

            // Reposts itself with no delay, so it keeps running until onDestroy removes it.
            handler.postDelayed(this, 0);
        }

    };


    @Override
    public void onBackPressed() {
        // Back skips the ad and ends the call at once.
        finish();
        mp.stop();

    }

    @Override
    protected void onDestroy() {
        // However the screen ends, the counter, the ad retries and the player stop here.
        handler.removeCallbacksAndMessages(null);
        // Frees the ad and whichever player mp holds.
        interstitialAd_Max.destroy();
        mp.release();
        super.onDestroy();
    }

}
