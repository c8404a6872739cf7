/*
 * Simulates an incoming phone call: it loops the device ringtone, shows the caller name and avatar
 * read from SessionManager, and on answer swaps the ringing panel for the in-call panel, plays a
 * bundled looping clip and runs a call timer. The message, hang-up and cancel buttons each show
 * the interstitial when one is loaded and leave the finishing to onAdHidden, or stop the sound and
 * finish at once when none is ready. Failed ad loads are retried on the same handler that drives
 * the timer, and onDestroy clears that handler and releases the player.
 */
package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.call_ui;

import android.media.MediaPlayer;
import android.media.RingtoneManager;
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

public class SystemCallActivity extends AppCompatActivity implements MaxAdListener {
    private MaxInterstitialAd interstitialAd_Max;
    /**
     * Counts consecutive failed ad loads to set the retry delay; a successful load resets it to 0.
     */
    private int retryAttempt;
    CircleImageView circleImageView;
    private ImageView addUser;
    private RelativeLayout message, answer, rlMain, hangUp, cancel;
    private TextView calling, tv_caller_name;
    private LinearLayout ringingPanel, inCallPanel;
    Handler handler;
    long MillisecondTime, StartTime, TimeBuff, UpdateTime = 0L;
    int Seconds, Minutes, MilliSeconds, hours ;
    /**
     * Holds the ringtone player first, then the answered-call clip; the click listeners,
     * onAdHidden and onDestroy all act on whichever one it holds at that moment.
     */
    MediaPlayer mp ;

    SessionManager sessionManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(0x44000000);
        setContentView(R.layout.activity_telegram);
        sessionManager = new SessionManager(this);
        initInterstitialMax();

        ringingPanel = findViewById(R.id.atas);
        rlMain = findViewById(R.id.rlMain);
        tv_caller_name = findViewById(R.id.tv_caller_name);
        inCallPanel = findViewById(R.id.bawah);
        calling = findViewById(R.id.txtcall);
        addUser = findViewById(R.id.adduser);
        addUser.setVisibility(View.INVISIBLE);
        cancel = findViewById(R.id.layclose2);
        hangUp = findViewById(R.id.layclose);
        message = findViewById(R.id.laypesan);
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an ad shown, the call ends only when onAdHidden runs, which
                // onAdDisplayFailed also calls, so both outcomes close the screen.
                if (interstitialAd_Max != null && interstitialAd_Max.isReady()) {
                    interstitialAd_Max.showAd();
                } else {
                    if (mp != null) {
                        mp.stop();
                    }
                    finish();
                }
            }
        });

        handler = new Handler();
        hangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (interstitialAd_Max != null && interstitialAd_Max.isReady()) {
                    interstitialAd_Max.showAd();
                } else {
                    if (mp != null) {
                        mp.stop();
                    }
                    finish();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (interstitialAd_Max != null && interstitialAd_Max.isReady()) {
                    interstitialAd_Max.showAd();
                } else {
                    if (mp != null) {
                        mp.stop();
                    }
                    finish();
                }
            }
        });

        // The ringtone player is created after the click listeners are set, but they only use mp
        // once clicked, by which time it is assigned. It is null when the device has no playable
        // ringtone; the call then comes in silently.
        mp  = MediaPlayer.create(getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (mp != null) {
            mp.start();
            mp.setLooping(true);
        }

        circleImageView = findViewById(R.id.imguser);

        String gambar = sessionManager.getAvatarImg();
        String name = sessionManager.getCallerName();
        // getIdentifier returns 0 when no drawable has this name.
        int imageResource = getResources().getIdentifier(gambar, "drawable", getPackageName());

        tv_caller_name.setText(name);

        // The branch tests only whether the name is null, not whether a drawable was found for it.
        if (gambar != null) {
            circleImageView.setImageResource(imageResource);
        } else {
            circleImageView.setImageDrawable(getResources().getDrawable(R.drawable.boboi_icon));
        }

        answer = findViewById(R.id.layterima);
        answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ringingPanel.setVisibility(View.GONE);
                hangUp.setVisibility(View.VISIBLE);
                inCallPanel.setVisibility(View.VISIBLE);
                // Reads the same clock the runnable reads, so their difference is the time since
                // the call was answered.
                StartTime = SystemClock.uptimeMillis();
                // A zero delay starts the timer at once, so the text changes to 00:00:00 on the
                // first pass.
                handler.postDelayed(runnable, 0);
                if (mp != null) {
                    mp.stop();
                    mp.release();
                }
                try {

                    mp = new MediaPlayer();
                    mp.stop();
                    mp.release();
                    mp = new MediaPlayer();
                    mp.release();
                    // create returns a player already prepared for the bundled clip, which then
                    // loops until the call ends.
                    mp = MediaPlayer.create(SystemCallActivity.this, R.raw.boboi_audio);
                    mp.setLooping(true);
                    mp.start();

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }


            }
        });

    }

    void initInterstitialMax(){

        // The ad unit id comes from a string resource, and this activity is the listener whose
        // callbacks end the call.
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
        // Delay doubles per failure and is capped at 2^6 s: attempt 1 waits 2 s, attempt 3 waits 8
        // s, attempt 6 and later wait 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

        // Posting on the shared handler lets onDestroy's removeCallbacksAndMessages cancel a retry
        // that is still pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                interstitialAd_Max.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d("ooooooooo", "onAdDisplayFailed");
        // Starts loading a fresh ad, since the one that failed to display can't be reused.
        interstitialAd_Max.loadAd();
        // The ad did not show, so the hang-up ends the call as if it had closed.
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
        // Stops the sound before finish so it is cut right away; the player itself is released in
        // onDestroy.
        if (mp != null) {
            mp.stop();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // However the screen ends, back included, the counter, the ad retries and the player stop
        // here.
        handler.removeCallbacksAndMessages(null);
        interstitialAd_Max.destroy();
        if (mp != null) {
            mp.release();
        }
        super.onDestroy();
    }

    // Updates the elapsed call time shown as hh:mm:ss
    public Runnable runnable = new Runnable() {
        public void run() {
            MillisecondTime = SystemClock.uptimeMillis() - StartTime;
            UpdateTime = TimeBuff + MillisecondTime;
            // Worked example: UpdateTime 3,725,000 ms gives 3725 s, so Minutes 62, Seconds 5,
            // hours 1, shown as 01:02:05.
            Seconds = (int) (UpdateTime / 1000);
            Minutes = Seconds / 60;
            Seconds = Seconds % 60;
            hours = Minutes / 60;
            MilliSeconds = (int) (UpdateTime % 1000);
            calling.setText(String.format("%02d", hours) + ":"
                    + String.format("%02d", Minutes % 60) + ":"
                    + String.format("%02d", Seconds));
            // Reposts itself with no delay, so the text refreshes on every pass of the main loop
            // until onDestroy clears the handler.
            handler.postDelayed(this, 0);
        }
    };

}
