/*
 * Checks the home screen. Launching it from the launcher starts animations, sends the user to the
 * overlay permission settings, asks for the camera, sets a reminder alarm for
 * NotificationPublisher and shows a wait dialog that closes within five seconds; with no ad fill
 * the native slot ends empty. Further tests cover notifications off (no alarm), being offline (no
 * ads and no dialog) and a native ad that fills. They also check the three tiles, which store a
 * call type and open the character picker, the talk tile opening the chat, and the exit screen
 * reached by back.
 */
package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.TextView;


import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.activities.ChatActivity;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.activities.ChractersActivity;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.activities.ExitActivity;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.activities.MainActivity;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.receivers.NotificationPublisher;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The static fill switches on both ad classes are cleared after each test, so one test's fill
     * cannot reach the next.
     */
    @After
    public void noFill() {
        InterstitialAd.testFill = false;
        AdLoader.testFill = null;
    }

    private MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Makes the connectivity service report no active network.
     */
    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Takes one recorded start; null once none are left.
     */
    private Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startOpensHomeFromTheLauncherEntry() throws Exception {
        // Finds the launcher entry from the manifest rather than naming MainActivity, so the test
        // also proves MainActivity is that entry.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        Class<? extends Activity> start = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // Only created at first, so the animations can be checked before the later lifecycle
        // steps.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(start, launcher).create();
        Activity home = controller.get();

        assertEquals(MainActivity.class, start);
        assertNotNull(home.findViewById(R.id.iv_image_video).getAnimation());
        assertNotNull(home.findViewById(R.id.iv_talk_text).getAnimation());
        controller.start().resume().visible();
        List<String> started = new ArrayList<>();
        // Several starts happen at launch, so all of them are drained and their actions collected.
        for (Intent next = nextStarted(home); next != null; next = nextStarted(home)) {
            started.add(next.getAction());
        }
        assertTrue(started.contains(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The scheduled alarm's intent must be aimed at NotificationPublisher.
        assertEquals(NotificationPublisher.class.getName(),
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(wait.isShowing());
        // Five seconds of posted work closes the wait dialog shown at launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(wait.isShowing());
        // No ad network fills: the native ad slot is emptied.
        assertEquals(0, ((FrameLayout) home.findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void startBooksNoReminderWhileNotificationsAreOff() {
        // Turned off before the screen is built, so home reads it during launch.
        new SessionManager(context).setNotification(false);
        home();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void startOfflineRequestsNoAds() {
        offline();
        home();
        // Offline, no ad is requested, so no wait dialog is ever shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void nativeAdFromAdmobIsShownInTheContainer() {
        // AdMob fills with this ad, so the container should end with one child showing its
        // headline.
        AdLoader.testFill = new NativeAd("Headline", "Body", "Install");
        MainActivity home = home();
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout container = home.findViewById(R.id.container);
        assertEquals(1, container.getChildCount());
        assertEquals("Headline", ((TextView) container.findViewById(R.id.ad_headline)).getText().toString());
    }

    @Test
    public void tilesOnlineNavigateAfterTheAdChainAndCloseTheWaitDialog() {
        int[] tiles = {R.id.ll_video, R.id.ll_voice, R.id.ll_character};
        String[] types = {"video", "voice", "voice"};
        SessionManager session = new SessionManager(context);
        // A fresh home screen for each tile. The call type is reset to "voice" first, so the video
        // tile must actively store "video"; the voice and character tiles are expected to end at
        // "voice".
        for (int i = 0; i < tiles.length; i++) {
            session.setCallType("voice");
            MainActivity home = home();
            // Lets the launch dialog close and then drops one start recorded at launch before the
            // tile is tapped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            nextStarted(home);

            home.findViewById(tiles[i]).performClick();
            // The tap shows a wait dialog while the ad chain runs.
            AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(wait.isShowing());
            // With no fill the chain ends on the posted work, closing the dialog and opening the
            // character picker.
            shadowOf(Looper.getMainLooper()).idle();

            assertFalse(wait.isShowing());
            assertEquals(ChractersActivity.class.getName(), nextStarted(home).getComponent().getClassName());
            assertEquals(types[i], session.getCallType());
        }
    }

    @Test
    public void tileOnlineNavigatesWhenTheAdmobAdIsDismissed() {
        // An AdMob interstitial fills, and navigation must wait until it is dismissed.
        InterstitialAd.testFill = true;
        MainActivity home = home();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        nextStarted(home);

        home.findViewById(R.id.ll_video).performClick();
        // Running the posted work shows and dismisses the ad, which then leads on to the picker.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(ChractersActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertEquals("video", new SessionManager(context).getCallType());
    }

    @Test
    public void tilesOfflineNavigateAtOnce() {
        // Offline, tiles skip the ad chain, so no idling is needed before checking the start.
        offline();
        int[] tiles = {R.id.ll_video, R.id.ll_voice, R.id.ll_character};
        String[] types = {"video", "voice", "voice"};
        SessionManager session = new SessionManager(context);
        // One home serves all three taps, since an offline tap leaves home open.
        MainActivity home = home();
        nextStarted(home);
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(ChractersActivity.class.getName(), nextStarted(home).getComponent().getClassName());
            assertEquals(types[i], session.getCallType());
        }
    }

    @Test
    public void talkOpensTheChatAsUserOne() {
        MainActivity home = home();
        nextStarted(home);
        home.findViewById(R.id.ll_talk).performClick();

        Intent chat = nextStarted(home);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, chat.getIntExtra("USER_ID", 0));
        // The chat is opened as user 1, with the name taken from the top_bar_txt string.
        assertEquals(context.getString(R.string.top_bar_txt), chat.getStringExtra("USER_NAME"));
    }

    @Test
    public void backOpensTheExitScreenAndClosesHome() {
        MainActivity home = home();
        nextStarted(home);
        // Back starts ExitActivity and finishes home, which is why ExitActivity's no button opens
        // home again.
        home.onBackPressed();

        assertEquals(ExitActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitYesClosesTheAppAndNoReturnsHome() {
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // Yes closes the app's activities and starts nothing.
        exit.findViewById(R.id.ll_yes).performClick();
        assertTrue(exit.isFinishing());
        assertNull(nextStarted(exit));

        // A new exit screen, since the first one is already finishing.
        exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // No opens home again and closes the exit screen.
        exit.findViewById(R.id.ll_no).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(exit).getComponent().getClassName());
        assertTrue(exit.isFinishing());
    }
}
