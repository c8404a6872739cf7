/*
 * Robolectric tests for the daily reminder and for the Helper utilities it uses. Calling
 * NotificationPublisher.onReceive directly must post one auto-cancelling notification that opens
 * MainActivity. It must also book an RTC_WAKEUP alarm back to NotificationPublisher for 12:45:59.
 * With notifications switched off in SessionManager, it must do neither. The other tests cover
 * Helper's parsing of times and dates, its opening of the store page and its check for installed
 * packages. All tests go through the shared Robolectric application in context.
 */
package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.activities.MainActivity;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.receivers.NotificationPublisher;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils.Helper;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private final Application context = RuntimeEnvironment.getApplication();

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void publisherPostsTheReminderAndBooksTheNextOne() {
        // Taken before onReceive so the today-or-tomorrow choice below uses the moment the booking
        // was made. At 09:00 the expected trigger is today's 12:45:59; at 13:00 it is tomorrow's.
        LocalTime now = LocalTime.now();
        new NotificationPublisher().onReceive(context, new Intent());

        // The first posted notification is read; if nothing was posted, get(0) throws and the test
        // fails.
        Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(context.getString(R.string.notification_heading), posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(context.getString(R.string.notification_description), posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.ic_launcher, posted.getSmallIcon().getResId());
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The shadow of the PendingIntent gives back the Intent it wraps, so its component shows
        // which activity a tap opens.
        assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // Booked for 12:45:59, today while that is still ahead, else tomorrow.
        ShadowAlarmManager.ScheduledAlarm next = alarms().getNextScheduledAlarm();
        LocalDate day = now.isBefore(LocalTime.of(12, 45, 59)) ? LocalDate.now() : LocalDate.now().plusDays(1);
        // The wall-clock time is turned into epoch milliseconds in the JVM's default zone, the
        // form in which AlarmManager takes RTC trigger times. It must equal the booked trigger
        // exactly, so the seconds matter.
        long expected = LocalDateTime.of(day, LocalTime.of(12, 45, 59)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(expected, next.triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, next.type);
        assertEquals(NotificationPublisher.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void publisherDoesNothingWhileNotificationsAreOff() {
        // Switching the flag off before the broadcast arrives is what lets the check below see no
        // notification and no alarm.
        new SessionManager(context).setNotification(false);
        new NotificationPublisher().onReceive(context, new Intent());

        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        // getNextScheduledAlarm gives null when no alarm is booked.
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void checktimingsTellsWhetherTheTimeIsStillAhead() {
        // Checks are made on "HH:mm:ss" strings: 12:45:58 against 12:45:59 is true, while an equal
        // or later time is false, so only a strictly earlier time passes.
        assertTrue(Helper.checktimings("12:45:58", "12:45:59"));
        assertFalse(Helper.checktimings("12:45:59", "12:45:59"));
        assertFalse(Helper.checktimings("13:00:00", "12:45:59"));
        // An unparseable time gives false rather than an exception.
        assertFalse(Helper.checktimings("noon", "12:45:59"));
    }

    @Test
    public void getNextDateAddsADay() {
        assertEquals("2024-01-01", Helper.getNextDate("2023-12-31"));
        assertEquals("2024-02-29", Helper.getNextDate("2024-02-28"));
        // An unparseable date gives the empty string.
        assertEquals("", Helper.getNextDate("tomorrow"));
    }

    @Test
    public void rateOpensTheStoreAppAndFallsBackToTheWeb() {
        // With activity checking on, startActivity throws when no activity resolves the intent, so
        // only intents registered below can open.
        shadowOf(context).checkActivities(true);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=some.app"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "some.browser";
        browser.activityInfo.name = "Browser";
        // At first only the https store page resolves, so rate must start that one.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(store, browser);

        Helper.rate(context, "some.app");
        assertEquals(store.getData(), shadowOf(context).getNextStartedActivity().getData());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=some.app"));
        // Once the market: intent resolves too, the next call must pick it over the web page.
        // getNextStartedActivity consumes each start, so this read sees the second call.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(market, browser);
        Helper.rate(context, "some.app");
        assertEquals(market.getData(), shadowOf(context).getNextStartedActivity().getData());
    }

    @Test
    public void isPackageInstalledForPresentAndAbsentPackages() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "some.installed.app";
        // The shadow package manager now reports this package as installed; the absent one is
        // never registered.
        shadowOf(context.getPackageManager()).installPackage(installed);
        PackageManager pm = context.getPackageManager();

        assertTrue(Helper.isPackageInstalled("some.installed.app", pm));
        assertFalse(Helper.isPackageInstalled("some.absent.app", pm));
    }
}
