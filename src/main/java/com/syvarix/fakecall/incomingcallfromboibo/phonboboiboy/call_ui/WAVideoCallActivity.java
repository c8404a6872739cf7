/*
 * Simulates an incoming video call: it loops the device ringtone, loads a bundled clip chosen from
 * the stored avatar name into a VideoView, and shows the front-camera preview on a SurfaceView
 * through the SurfaceHolder callbacks. Answering stops the ringtone, hides the caller details,
 * moves the camera preview to a second SurfaceView and starts the clip. The message, cancel and
 * hang-up buttons each show the interstitial when one is loaded and finish in onAdHidden, or
 * finish directly when none is ready. Back finishes without an ad. Failed ad loads retry on the
 * handler, and onDestroy clears that handler and releases the ringtone player.
 */
package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.call_ui;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.R;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils.SessionManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.concurrent.TimeUnit;

/**
 * Acts as the surface callback, so the camera opens and closes with whichever preview surface is
 * live, and as the ad listener that ends the call after an ad.
 */
public class WAVideoCallActivity extends AppCompatActivity implements SurfaceHolder.Callback, MaxAdListener {
    private MaxInterstitialAd interstitialAd_Max;
    /**
     * Counts consecutive failed ad loads to set the retry delay; a successful load resets it to 0.
     */
    private int retryAttempt;
    SurfaceHolder surfaceHolder;
    /**
     * Is open only between surfaceCreated and surfaceDestroyed; it stays null when opening fails,
     * which surfaceDestroyed checks.
     */
    Camera camera ;

    VideoView videoView;
    private LinearLayout ringingPanel, inCallPanel;
    Handler handler;
    /**
     * Holds only the ringtone; the video's sound comes from the VideoView's own player.
     */
    MediaPlayer mp ;
    SessionManager sessionManager;
    private RelativeLayout message, answer, hangUp, cancel;
    private TextView calling, tv_caller_name;
    SurfaceView surfaceView;
    SurfaceView surfaceView2;
    private CircleImageView circleImageView;
    private ImageView addUser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(0x44000000);
        setContentView(R.layout.activity_wavideo_call);
        sessionManager = new SessionManager(this);
        initInterstitialMax();
        // The ringtone starts before the views are looked up, so it plays while the rest of the
        // screen is set up. mp is null when the device has no playable ringtone; the call then
        // comes in silently.
        mp  = MediaPlayer.create(getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (mp != null) {
            mp.start();
            mp.setLooping(true);
        }
        ringingPanel = findViewById(R.id.atas);
        inCallPanel = findViewById(R.id.bawah);
        videoView = findViewById(R.id.videoView);
        // Pick the raw video resource matching the selected character
        try {
            // Names are tested in order and the first match wins: "gopal_x" gives the gopal clip,
            // and any name matching none gives the last clip. A null name throws inside this try,
            // so the catch runs and no clip is set.
            if (sessionManager.getAvatarImg().contains("gopal")) {
                videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.gopal));
            } else if (sessionManager.getAvatarImg().contains("boboi")) {
                videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.boboi));

            } else if (sessionManager.getAvatarImg().contains("fang")) {
                videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.fanga));
            } else if (sessionManager.getAvatarImg().contains("yaya")) {
                videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.yaya));
            } else  {
                videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.yinga));
            }
        } catch (Exception ex) {
            ex.getMessage();
            ex.printStackTrace();
        }



        videoView.requestFocus();
        surfaceView = findViewById(R.id.surfaceView);
        tv_caller_name = findViewById(R.id.tv_caller_name);

        surfaceView2 = findViewById(R.id.surfaceView2);
        surfaceView2.setVisibility(View.GONE);
        // Registers on the first preview surface; when that surface is created, surfaceCreated
        // opens the camera onto it.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.OPAQUE);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        // The parameter shadows the field: it is the VideoView's player, so setLooping here loops
        // the video, not the ringtone.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Once the call is answered the preview is on surfaceView2, so a clip that
                // prepares again (back from another app) leaves the first preview hidden.
                if (surfaceView2.getVisibility() != View.VISIBLE) {
                    surfaceView.setVisibility(View.VISIBLE);
                }
                int videoWidth  = mp.getVideoWidth();
                int videoHeight = mp.getVideoHeight();
                int videoProportion = videoWidth / videoHeight;
                int screenWidth = videoView.getWidth();
                int screenHeight = videoView.getHeight();
                int screenProportion = screenWidth / screenHeight;
                surfaceView.getHeight();
                surfaceView2.getHeight();
                mp.setLooping(true);

            }
        });
        handler = new Handler();
        calling = findViewById(R.id.txtcall);
        circleImageView = findViewById(R.id.imguser);
        String gambar = sessionManager.getAvatarImg();
        String name = sessionManager.getCallerName();
        // getIdentifier returns 0 when no drawable has this name.
        int imageResources = getResources().getIdentifier(gambar, "drawable", getPackageName());

        tv_caller_name.setText(name);
        // The branch tests only whether the name is null, not whether a drawable was found for it.
        if (gambar != null) {
            circleImageView.setImageResource(imageResources);
        } else {
            circleImageView.setImageDrawable(getResources().getDrawable(R.drawable.boboi_icon));
        }

        addUser = findViewById(R.id.adduser);
        addUser.setVisibility(View.INVISIBLE);
        cancel = findViewById(R.id.layclose2);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only asks the activity to close, so the stop after it still runs in this
                // same click.
                if (interstitialAd_Max != null && interstitialAd_Max.isReady()) {
                    interstitialAd_Max.showAd();
                } else {
                    finish();
                    if (mp != null) {
                        mp.stop();
                    }
                }
            }
        });

        message = findViewById(R.id.laypesan);
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd_Max != null && interstitialAd_Max.isReady()) {
                    interstitialAd_Max.showAd();
                } else {
                    finish();
                    if (mp != null) {
                        mp.stop();
                    }
                }
            }
        });

        hangUp = findViewById(R.id.layclose);
        hangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd_Max != null && interstitialAd_Max.isReady()) {
                    interstitialAd_Max.showAd();
                } else {
                    finish();
                    if (mp != null) {
                        mp.stop();
                    }
                }
            }
        });

        answer = findViewById(R.id.layterima);
        answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Silences the ringtone; from here on the sound comes from the clip that starts
                // below.
                if (mp != null) {
                    mp.stop();
                    mp.stop();
                }
                calling.setVisibility(View.GONE);
                tv_caller_name.setVisibility(View.GONE);
                circleImageView.setVisibility(View.GONE);
                addUser.setVisibility(View.VISIBLE);

                // Hiding the first SurfaceView destroys its surface, so surfaceDestroyed releases
                // the camera. Showing surfaceView2 creates its surface, and the callback added
                // below then reopens the camera on it.
                surfaceView.setVisibility(View.GONE);
                surfaceView2.setVisibility(View.VISIBLE);
                surfaceHolder = surfaceView2.getHolder();
                surfaceHolder.addCallback(WAVideoCallActivity.this);
                surfaceHolder.setFormat(PixelFormat.OPAQUE);
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);

                // The clip was only prepared while ringing; playback starts here, on answer.
                videoView.start();
                ringingPanel.setVisibility(View.GONE);
                inCallPanel.setVisibility(View.VISIBLE);
                hangUp.setVisibility(View.VISIBLE);
            }
        });

    }

    void initInterstitialMax(){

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
        // Stops the ringtone when the ad closes; the player is released later in onDestroy.
        finish();
        if (mp != null) {
            mp.stop();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        // Opens camera id CAMERA_FACING_FRONT (value 1), which assumes the device has at least two
        // cameras. When it can't be opened (no such camera, or no permission to use it) the call
        // goes on without a preview.
        try {
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        } catch (RuntimeException e) {
            return;
        }
        // Reads the current parameters and writes them back unchanged.
        Camera.Parameters parameters = camera.getParameters();
        camera.setParameters(parameters);
        // Rotates the preview by 90 degrees so it shows upright in portrait.
        camera.setDisplayOrientation(90);
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {

        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The camera is null when opening failed or it was already released, so a later destroy
        // has nothing to release.
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        camera.release();
        // Clearing the field lets the next surfaceCreated open the camera again, for example on
        // surfaceView2 after answering.
        camera = null;
    }

    @Override
    public void onBackPressed() {
        // Back ends the call at once and skips the interstitial that the buttons would show.
        finish();
        if (mp != null) {
            mp.stop();
        }
    }

    @Override
    protected void onDestroy() {
        // However the screen ends, the ad retries and the ringtone player stop here.
        handler.removeCallbacksAndMessages(null);
        interstitialAd_Max.destroy();
        if (mp != null) {
            mp.release();
        }
        super.onDestroy();
    }
}
