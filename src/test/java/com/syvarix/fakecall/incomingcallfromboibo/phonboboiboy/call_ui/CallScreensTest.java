/*
 * Robolectric tests that drive five call screens through ringing, answering and hanging up. The
 * device's media, camera and stored caller are set up in deviceMedia. The helpers must run in the
 * order of a real call: ringing, then answerVoice or answerVideo, then ends or closes. Each helper
 * reads the newest MediaPlayer in players, so they depend on the order in which the screen creates
 * its players. open records the ActivityController that closes later drives to destroy.
 */
package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.call_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.R;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Every MediaPlayer in creation order, filled by the create listener; the last entry is taken
     * as the screen's current player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private final Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
    /**
     * Only the most recently opened screen's controller is kept, so closes always destroys the
     * last screen opened.
     */
    private ActivityController<?> controller;

    /**
     * Builds the android.resource URI of a raw resource from the package name and numeric id; the
     * assertions compare the screens' data sources against it.
     */
    private Uri raw(int id) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + id);
    }

    @Before
    public void deviceMedia() {
        // The device's part: its ringtone, media decoder and front camera.
        for (Uri uri : new Uri[]{ringtone, raw(R.raw.fb_tunes), raw(R.raw.boboi_audio)}) {
            // Robolectric's media player needs info registered for a data source before it accepts
            // it. Here each clip gets a duration of 1000 ms and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // Called for each new MediaPlayer, so the helpers can find players the screens create
        // internally.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers a front-facing camera under the id CAMERA_FACING_FRONT; answerVideo expects
        // that id to be the last one opened.
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, front);

        SessionManager session = new SessionManager(context);
        // ringing checks that this stored name appears on every screen.
        session.setCallerName("Gopal Kumar");
        session.setAvatarImg("avatar_gopal");
    }

    private <T extends Activity> T open(Class<T> screen) {
        // setup() drives the activity through create, start and resume.
        ActivityController<T> opened = Robolectric.buildActivity(screen).setup();
        controller = opened;
        // Runs whatever the screen posted to the main looper while starting up.
        shadowOf(Looper.getMainLooper()).idle();
        return opened.get();
    }

    /** Opens the screen and checks that it rings with the stored caller's name. */
    private <T extends Activity> T ringing(Class<T> screen, int nameId, Uri tone) {
        T call = open(screen);
        // The newest player is taken to be the ringtone, so the screen must create no later player
        // before it rings.
        MediaPlayer ring = players.get(players.size() - 1);
        assertTrue(ring.isPlaying());
        assertEquals(DataSource.toDataSource(context, tone), shadowOf(ring).getDataSource());
        assertEquals("Gopal Kumar", ((TextView) call.findViewById(nameId)).getText().toString());
        return call;
    }

    /** Answers a voice call: the ring stops, the clip loops and the counter runs. */
    private void answerVoice(Activity call, int answerId, int counterId) {
        MediaPlayer ring = players.get(players.size() - 1);
        // The ring player is captured before the click, because answering creates the clip's
        // player, which then becomes the last entry.
        call.findViewById(answerId).performClick();
        assertFalse(ring.isPlaying());
        MediaPlayer clip = players.get(players.size() - 1);
        assertTrue(clip.isPlaying() && clip.isLooping());
        assertEquals(DataSource.toDataSource(context, raw(R.raw.boboi_audio)), shadowOf(clip).getDataSource());
        // The counter reposts itself at once, so the looper is never idle: run single tasks.
        TextView counter = call.findViewById(counterId);
        // At most five single tasks run, stopping as soon as the text reads as hh:mm:ss. The
        // assertion after the loop then requires the first value shown to be 00:00:00.
        for (int task = 0; task < 5 && !counter.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"); task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("00:00:00", counter.getText().toString());
    }

    /** Answers a video call: the ring stops, the stored character's clip plays, the front camera previews. */
    private void answerVideo(Activity call, int answerId, SurfaceView preview) {
        MediaPlayer ring = players.get(players.size() - 1);
        call.findViewById(answerId).performClick();
        assertFalse(ring.isPlaying());
        // Every video screen is expected to use R.id.videoView for the character's clip.
        ShadowVideoView video = shadowOf((VideoView) call.findViewById(R.id.videoView));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(raw(R.raw.gopal).toString(), video.getVideoURIString());

        assertEquals(View.VISIBLE, preview.getVisibility());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder does not create a surface by itself, so each registered callback is told
        // of one by hand. A copy of the list is iterated so that a callback adding or removing
        // callbacks cannot disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
    }

    private void ends(Activity call, int endId) {
        // After answering, the newest player is the clip; on an unanswered call it is still the
        // ringtone.
        MediaPlayer current = players.get(players.size() - 1);
        call.findViewById(endId).performClick();
        assertFalse(current.isPlaying());
        closes(call);
    }

    /** The screen closes; once it is destroyed no player is held and no counter runs. */
    private void closes(Activity call) {
        assertTrue(call.isFinishing());
        // Runs the rest of the lifecycle so the screen's cleanup in onPause, onStop and onDestroy
        // takes effect before the players are checked.
        controller.pause().stop().destroy();
        for (MediaPlayer player : players) {
            assertFalse(player.isPlaying());
            // Players that never got a data source are skipped. Every other player must have been
            // released, which leaves it in the END state.
            if (shadowOf(player).getDataSource() != null) {
                assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
            }
        }
        // Only the counter reposts itself: whatever else the close posted runs out.
        for (int task = 0; task < 20 && !shadowOf(Looper.getMainLooper()).isIdle(); task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void systemCallRingsAnswersAndHangsUp() {
        // Voice screens differ only in view ids and tone. The FB screens use fb_tunes, txtwaktu
        // and laytolak2; the others use the system ringtone, txtcall and layclose.
        SystemCallActivity call = ringing(SystemCallActivity.class, R.id.tv_caller_name, ringtone);
        answerVoice(call, R.id.layterima, R.id.txtcall);
        ends(call, R.id.layclose);
    }

    @Test
    public void waVoiceCallRingsAnswersAndHangsUp() {
        WAVoiceCallActivity call = ringing(WAVoiceCallActivity.class, R.id.tv_caller_name, ringtone);
        answerVoice(call, R.id.layterima, R.id.txtcall);
        ends(call, R.id.layclose);
    }

    @Test
    public void fbVoiceCallRingsAnswersAndHangsUp() {
        FBVoiceCallActivity call = ringing(FBVoiceCallActivity.class, R.id.tv_Caller_name, raw(R.raw.fb_tunes));
        answerVoice(call, R.id.layterima, R.id.txtwaktu);
        ends(call, R.id.laytolak2);
    }

    @Test
    public void fbVideoCallRingsAnswersAndHangsUp() {
        FBVideoCallActivity call = ringing(FBVideoCallActivity.class, R.id.tv_caller_name, raw(R.raw.fb_tunes));
        answerVideo(call, R.id.layterima, call.surfaceView);
        // The screen's own camera field must be previewing once the surface exists.
        assertTrue(shadowOf(call.camera).isPreviewing());
        ends(call, R.id.laytolak2);
    }

    @Test
    public void waVideoCallRingsAnswersAndHangsUp() {
        WAVideoCallActivity call = ringing(WAVideoCallActivity.class, R.id.tv_caller_name, ringtone);
        answerVideo(call, R.id.layterima, call.surfaceView2);
        assertTrue(shadowOf(call.camera).isPreviewing());
        ends(call, R.id.layclose);
    }

    @Test
    public void declineOrBackEndsTheRingingCall() {
        SystemCallActivity call = ringing(SystemCallActivity.class, R.id.tv_caller_name, ringtone);
        // Declining with layclose2 before answering must stop the ring and finish the screen.
        ends(call, R.id.layclose2);
        // A fresh screen and controller replace the first, so closes below checks the one closed
        // with Back.
        call = ringing(SystemCallActivity.class, R.id.tv_caller_name, ringtone);
        call.onBackPressed();
        closes(call);
    }

    @Test
    public void callsWithoutAPlayableRingtoneStillAnswerAndHangUp() {
        // Setting the ringtone as the data source now throws IOException. ringing is therefore
        // skipped, and open is used directly, to show the screens still answer and hang up.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, ringtone), new IOException("No ringtone"));
        SystemCallActivity system = open(SystemCallActivity.class);
        answerVoice(system, R.id.layterima, R.id.txtcall);
        ends(system, R.id.layclose);
        WAVoiceCallActivity voice = open(WAVoiceCallActivity.class);
        answerVoice(voice, R.id.layterima, R.id.txtcall);
        ends(voice, R.id.layclose);
        WAVideoCallActivity video = open(WAVideoCallActivity.class);
        answerVideo(video, R.id.layterima, video.surfaceView2);
        ends(video, R.id.layclose);
    }

    @Test
    public void waVideoCallKeepsOnePreviewWhenTheClipPreparesAgainAfterAnswer() {
        WAVideoCallActivity call = ringing(WAVideoCallActivity.class, R.id.tv_caller_name, ringtone);
        // The device's decoder reports the clip's size.
        MediaPlayer clip = new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 1280;
            }

            @Override
            public int getVideoHeight() {
                return 720;
            }
        };
        // The listener the screen set on its VideoView, taken from the shadow so prepare can be
        // fired more than once.
        MediaPlayer.OnPreparedListener prepared = shadowOf(call.videoView).getOnPreparedListener();
        prepared.onPrepared(clip);
        // Preparing while still ringing shows the first preview, surfaceView.
        assertEquals(View.VISIBLE, call.surfaceView.getVisibility());
        answerVideo(call, R.id.layterima, call.surfaceView2);
        // Back from another app, the clip prepares again.
        prepared.onPrepared(clip);
        // Preparing again after the call was answered must leave surfaceView hidden, so only
        // surfaceView2 previews the camera.
        assertEquals(View.GONE, call.surfaceView.getVisibility());
    }
}
