/*
 * Shows a full-screen incoming voice call for the caller stored in SessionManager. While ringing
 * it loops the device's default ringtone; answering swaps to the looping boboi_audio clip,
 * switches panels and starts a runnable that counts elapsed time. The message, cancel and hang-up
 * buttons, and back, all stop whatever is playing and finish. onDestroy removes the runnable and
 * releases the player, so mp and handler are shared state from onCreate to teardown.
 */
package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.call_ui;

import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.R;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils.SessionManager;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * WA-style incoming voice call: rings with the default ringtone, and on answer plays a looping clip
 * and shows an elapsed-time counter.
 */
public class WAVoiceCallActivity extends AppCompatActivity {
    private CircleImageView circleImageView;
    /**
     * message and cancel show while ringing; hangUp is turned visible on answer; all three end the
     * call.
     */
    private RelativeLayout message, answer, hangUp, cancel;
    private TextView calling, tv_caller_name;
    /**
     * ringingPanel holds the answer and decline controls, inCallPanel the in-call controls;
     * answering hides the first and shows the second.
     */
    private LinearLayout ringingPanel, inCallPanel;
    private Handler handler;
    /**
     * Uptime at the moment of answer; the runnable subtracts it to get elapsed seconds.
     */
    private long StartTime;
    /**
     * Ringtone player before answer, boboi_audio player after; reassigned on answer, so only the
     * latest one is released in onDestroy.
     */
    private MediaPlayer mp;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw under the status bar, which is then tinted a translucent dark
        // colour.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(0x44000000);
        setContentView(R.layout.activity_wavoice_call);
        sessionManager = new SessionManager(this);
        handler = new Handler();

        ringingPanel = findViewById(R.id.atas);
        inCallPanel = findViewById(R.id.bawah);
        calling = findViewById(R.id.txtcall);
        tv_caller_name = findViewById(R.id.tv_caller_name);
        circleImageView = findViewById(R.id.imguser);
        findViewById(R.id.adduser).setVisibility(View.INVISIBLE);

        // Without a playable ringtone mp is null and the call comes in silently.
        mp = MediaPlayer.create(getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (mp != null) {
            mp.start();
            mp.setLooping(true);
        }

        // The stored avatar is a drawable name, such as avatar_gopal set by the character picker;
        // with none stored the default boboi_icon is shown.
        String avatarName = sessionManager.getAvatarImg();
        tv_caller_name.setText(sessionManager.getCallerName());
        if (avatarName != null) {
            // Resolves the drawable by name at run time, so the stored name must match a drawable
            // resource in this package.
            circleImageView.setImageResource(getResources().getIdentifier(avatarName, "drawable", getPackageName()));
        } else {
            circleImageView.setImageDrawable(getResources().getDrawable(R.drawable.boboi_icon));
        }

        // One listener shared by all three end buttons: stops playback and closes the screen;
        // releasing is left to onDestroy.
        View.OnClickListener endCall = v -> {
            if (mp != null) {
                mp.stop();
            }
            finish();
        };
        message = findViewById(R.id.laypesan);
        message.setOnClickListener(endCall);
        cancel = findViewById(R.id.layclose2);
        cancel.setOnClickListener(endCall);
        hangUp = findViewById(R.id.layclose);
        hangUp.setOnClickListener(endCall);

        answer = findViewById(R.id.layterima);
        answer.setOnClickListener(v -> {
            ringingPanel.setVisibility(View.GONE);
            hangUp.setVisibility(View.VISIBLE);
            inCallPanel.setVisibility(View.VISIBLE);
            // Uses uptimeMillis, which is not affected by wall-clock changes, so the counter
            // cannot jump if the user changes the time.
            StartTime = SystemClock.uptimeMillis();
            // Starts the counter at once; from here the runnable reposts itself.
            handler.postDelayed(runnable, 0);
            if (mp != null) {
                // The ringtone player is stopped and released before mp is replaced, so it is not
                // leaked.
                mp.stop();
                mp.release();
            }
            mp = MediaPlayer.create(WAVoiceCallActivity.this, R.raw.boboi_audio);
            mp.setLooping(true);
            mp.start();
        });
    }

    // Updates the elapsed call time shown as hh:mm:ss
    public Runnable runnable = new Runnable() {
        public void run() {
            // Whole seconds since answer. Example: 3725 s gives 3725/3600 = 1, 3725/60 % 60 = 2,
            // 3725 % 60 = 5, shown as 01:02:05.
            int seconds = (int) ((SystemClock.uptimeMillis() - StartTime) / 1000);
            calling.setText(String.format("%02d", seconds / 3600) + ":"
                    + String.format("%02d", seconds / 60 % 60) + ":"
                    + String.format("%02d", seconds % 60));
            // Reposts itself with no delay, so it keeps running until onDestroy removes it.
            handler.postDelayed(this, 0);
        }
    };

    @Override
    public void onBackPressed() {
        // Same as the end buttons: silence playback and finish.
        if (mp != null) {
            mp.stop();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending runnable first, so it cannot write to the views of a destroyed
        // screen.
        handler.removeCallbacks(runnable);
        if (mp != null) {
            mp.release();
        }
        super.onDestroy();
    }
}
