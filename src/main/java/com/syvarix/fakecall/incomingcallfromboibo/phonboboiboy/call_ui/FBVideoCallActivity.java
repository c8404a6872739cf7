/*
 * Fakes an incoming video call: a looping ringtone plays, and the caller's name and avatar come
 * from SessionManager. Answering stops the ringtone and swaps the ringing panel for the in-call
 * panel. It then shows the front camera preview on the surface and plays a looping clip picked by
 * the avatar name. Decline, the back arrow and hang up show an interstitial when one is ready and
 * leave finishing to onAdHidden; otherwise they finish at once. Failed ad loads retry with growing
 * delays on the handler, and onDestroy cancels those retries and frees the ad and the player.
 */
package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.call_ui;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaPlayer;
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

public class FBVideoCallActivity extends AppCompatActivity implements SurfaceHolder.Callback, MaxAdListener {

    /**
     * Ringtone player; stopped when the call is answered or the screen closes, and released in
     * onDestroy.
     */
    MediaPlayer mp;
    RelativeLayout answer, decline, hangUp;
    LinearLayout ringingPanel, inCallPanel;
    Handler handler;
    TextView tvCalling, tv_caller_name;
    VideoView videoView;
    SurfaceView surfaceView;
    ImageView imgBack, imageView;
    SurfaceHolder surfaceHolder;
    Camera camera;
    CircleImageView circleImageView;
    SessionManager sessionManager;

    private MaxInterstitialAd interstitialAd_Max;
    /**
     * Consecutive ad load failures, reset to zero once an ad loads.
     */
    private int retryAttempt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout extend under the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // semi-transparent black status bar
        getWindow().setStatusBarColor(0x44000000);
        setContentView(R.layout.activity_fbvideo_call);

        sessionManager = new SessionManager(FBVideoCallActivity.this);

        initInterstitialMax();

        surfaceView = findViewById(R.id.surfaceView);
        // Kept GONE so that its surface, and with it the camera, is created only when answering
        // makes it visible.
        surfaceView.setVisibility(View.GONE);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.OPAQUE);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);


        videoView = findViewById(R.id.videoView);

        // No media controller, so the clip plays without playback controls.
        videoView.setMediaController(null);

        // Avatar names are tested in order and the first match wins. E.g. "boboi_icon" picks the
        // boboi clip, and a name with none of the four parts gets yinga. A null name makes
        // contains throw, which the catch swallows, so no clip is set.
        try {
            if (sessionManager.getAvatarImg().contains("gopal")) {
                videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.gopal));
            } else if (sessionManager.getAvatarImg().contains("boboi")) {
                videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.boboi));
            } else if (sessionManager.getAvatarImg().contains("fang")) {
                videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.fanga));
            } else if (sessionManager.getAvatarImg().contains("yaya")) {
                videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.yaya));
            } else {
                videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.yinga));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoView.requestFocus();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int videoWidth = mp.getVideoWidth();
                int videoHeight = mp.getVideoHeight();
                int videoProportion = videoWidth / videoHeight;
                int screenWidth = videoView.getWidth();
                int screenHeight = videoView.getHeight();
                int screenProportion = screenWidth / screenHeight;
                int surface_view_height = surfaceView.getHeight();

                // The parameter mp shadows the ringtone field, so looping applies to the video's
                // own player.
                mp.setLooping(true);
            }
        });
        handler = new Handler();

        ringingPanel = findViewById(R.id.layutama);
        inCallPanel = findViewById(R.id.laybawah2);
        tvCalling = findViewById(R.id.txtwaktu);
        mp = MediaPlayer.create(this, R.raw.fb_tunes);
        mp.start();
        mp.setLooping(true);

        decline = findViewById(R.id.laytolak);
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ad ready: show it and let onAdHidden stop the ringtone and finish; otherwise end
                // the call now.
                if (interstitialAd_Max != null && interstitialAd_Max.isReady()) {
                    interstitialAd_Max.showAd();
                } else {
                    finish();
                    mp.stop();
                }
            }
        });

        imgBack = findViewById(R.id.imgback2);
        tv_caller_name = findViewById(R.id.tv_caller_name);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (interstitialAd_Max != null && interstitialAd_Max.isReady()) {
                    interstitialAd_Max.showAd();
                } else {
                    finish();
                    mp.stop();
                }
            }
        });

        hangUp = findViewById(R.id.laytolak2);
        hangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd_Max != null && interstitialAd_Max.isReady()) {
                    interstitialAd_Max.showAd();
                } else {
                    finish();
                    mp.stop();
                }

            }
        });

        answer = findViewById(R.id.layterima);
        answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Making the surface visible triggers surfaceCreated and the camera preview.
                // imageView is assigned later in onCreate, but before any tap can arrive.
                mp.stop();
                surfaceView.setVisibility(View.VISIBLE);
                ringingPanel.setVisibility(View.GONE);
                inCallPanel.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                videoView.start();
            }
        });

        circleImageView = findViewById(R.id.fbimguser);
        imageView = findViewById(R.id.imgback);
        String avatarName = sessionManager.getAvatarImg();
        String callerName = sessionManager.getCallerName();
        // Yields 0 when no drawable has this name.
        int avatarId = getResources().getIdentifier(avatarName, "drawable", getPackageName());
        tv_caller_name.setText(callerName);
        // Only a null name falls back to the bundled icon; a name with no matching drawable passes
        // id 0.
        if (avatarName != null) {
            circleImageView.setImageResource(avatarId);
        } else {
            circleImageView.setImageDrawable(getResources().getDrawable(R.drawable.boboi_icon));
        }

    }

    void initInterstitialMax() {
        // Starts loading right away so that an ad may be ready by the time the user ends the call.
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
        // The delay is 2 to the power min(6, attempts) seconds: the first failure waits 2 s, the
        // third 8 s, and the sixth and later 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

        // Posted on the handler so that onDestroy can drop a pending retry.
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
        // Runs after the ad closes, or straight from onAdDisplayFailed.
        mp.stop();
        finish();
    }


    @Override
    public void onBackPressed() {
        // Back skips the ad and ends the call at once.
        mp.stop();
        mp.stop();
        finish();
    }

    @Override
    protected void onDestroy() {
        // However the screen ends, the ad retries and the player stop here.
        handler.removeCallbacksAndMessages(null);
        // Frees the ad and the ringtone player.
        interstitialAd_Max.destroy();
        mp.release();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        } catch (RuntimeException e) {
            // No front camera, or no permission to use it: the call goes on without a preview.
            return;
        }
        // Reads the camera's parameters and writes them back unchanged.
        Camera.Parameters param;
        param = camera.getParameters();
        camera.setParameters(param);
        // Turns the preview 90 degrees to suit the portrait screen.
        camera.setDisplayOrientation(90);
        // A failure to attach or start the preview is ignored, leaving the surface blank while the
        // clip still plays.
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
        // Null when the camera failed to open, so there is nothing to release.
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        camera.release();
        // Cleared so that a later surfaceDestroyed returns early instead of releasing twice.
        camera = null;
    }
}
