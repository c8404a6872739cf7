/*
 * Walks the call setup flow, one screen per test: the character picker stores avatar and name, the
 * delay screen stores seconds, the style screen stores the category and sets an RTC_WAKEUP alarm
 * aimed at AlarmReceiver. A test with an interstitial ready shows that the alarm waits until the
 * ad closes. Finally AlarmReceiver is fed each stored category and type and must open the matching
 * call screen in a new task. State passes between steps only through SessionManager, read here
 * from the same application context.
 */
package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.activities.CallTypesActivity;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.activities.ChractersActivity;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.activities.SchedualActivity;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.call_ui.FBVideoCallActivity;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.call_ui.FBVoiceCallActivity;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.call_ui.SystemCallActivity;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.call_ui.WAVideoCallActivity;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.call_ui.WAVoiceCallActivity;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.receivers.AlarmReceiver;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallSetupTest {

    /**
     * The application context the activities run in, so the session below should see what the
     * screens store.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private final SessionManager session = new SessionManager(context);

    /**
     * MaxInterstitialAd.testFill is static, so it is reset after each test to stop an ad fill
     * carrying into the next test.
     */
    @After
    public void noFill() {
        MaxInterstitialAd.testFill = false;
    }

    /**
     * Takes the next recorded start, so each call returns a different intent until none remain.
     */
    private String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void pickedCharacterIsStoredAndTheDelayScreenOpens() {
        // setup runs create, start and resume; the idle then runs any work the screen posted
        // before the tap.
        ChractersActivity picker = Robolectric.buildActivity(ChractersActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        picker.findViewById(R.id.iv_gopal_icon).performClick();

        assertEquals("avatar_gopal", session.getAvatarImg());
        assertEquals("Gopal Kumar", session.getCallerName());
        assertEquals(SchedualActivity.class.getName(), nextStarted(picker));

        // Back on the picker must finish the screen rather than start anything.
        picker.findViewById(R.id.iv_back).performClick();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void pickedDelayIsStoredAndTheCallStyleScreenOpens() {
        SchedualActivity delay = Robolectric.buildActivity(SchedualActivity.class).setup().get();
        delay.findViewById(R.id.ll_fifteen).performClick();

        assertEquals(15, session.getCallTime());
        assertEquals(CallTypesActivity.class.getName(), nextStarted(delay));

        delay.findViewById(R.id.iv_back).performClick();
        assertTrue(delay.isFinishing());
    }

    @Test
    public void startSetsTheAlarmForTheStoredDelayAndStyle() {
        // Stored before the screen is built, so CallTypesActivity reads 15 seconds.
        session.setCallTime(15);
        CallTypesActivity style = Robolectric.buildActivity(CallTypesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((RadioButton) style.findViewById(R.id.rdfb)).setChecked(true);
        assertEquals("fb", session.getCallCategory());
        ((RadioButton) style.findViewById(R.id.rdwa)).setChecked(true);
        assertEquals("wa", session.getCallCategory());

        // The clock readings bracket the click. Example: before 1000 and after 1005 accept trigger
        // times 16000 to 16005.
        long before = System.currentTimeMillis();
        style.findViewById(R.id.iv_start).performClick();
        long after = System.currentTimeMillis();

        assertEquals("You will receive call after 15 Seconds", ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 15000 && alarm.triggerAtTime <= after + 15000);
        // The alarm's PendingIntent must carry an intent aimed at AlarmReceiver.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
    }

    @Test
    public void startWithAnAdReadySetsTheAlarmWhenTheAdCloses() {
        // An interstitial is ready, so the start tap shows it instead of setting the alarm
        // straight away.
        MaxInterstitialAd.testFill = true;
        CallTypesActivity style = Robolectric.buildActivity(CallTypesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        style.findViewById(R.id.iv_start).performClick();
        // Nothing is set while the ad is open.
        assertEquals(null, alarms().getNextScheduledAlarm());
        // Running the posted work lets the ad close, and the alarm is then set.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void receiverOpensTheScreenForEachCategoryAndType() {
        // Each row is category, type and expected screen; "system" is checked only with "video".
        Object[][] cases = {
                {"fb", "voice", FBVoiceCallActivity.class},
                {"fb", "video", FBVideoCallActivity.class},
                {"wa", "voice", WAVoiceCallActivity.class},
                {"wa", "video", WAVideoCallActivity.class},
                {"system", "video", SystemCallActivity.class},
        };
        for (Object[] c : cases) {
            session.setCallCategory((String) c[0]);
            session.setCallType((String) c[1]);
            // An empty intent, so the receiver can only go by the stored category and type.
            new AlarmReceiver().onReceive(context, new Intent());

            Intent started = shadowOf(context).getNextStartedActivity();
            assertEquals(((Class<?>) c[2]).getName(), started.getComponent().getClassName());
            // The receiver starts the screen from a non-activity context, which Android allows
            // only with FLAG_ACTIVITY_NEW_TASK.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }
}
