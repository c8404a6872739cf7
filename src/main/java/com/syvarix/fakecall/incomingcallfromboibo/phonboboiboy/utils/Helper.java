/*
 * Static utilities for opening the store page, checking whether a package is installed and
 * checking connectivity, plus the scheduling of the daily notification alarm. scheduleNotification
 * picks the next 12:45:59 local time, using checktimings to compare against now and getNextDate to
 * roll to tomorrow. It then registers an RTC_WAKEUP alarm that broadcasts to
 * NotificationPublisher, and that receiver calls back into scheduleNotification.
 */
package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.receivers.NotificationPublisher;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Helper {

    public static Boolean isTesting = false;

    /**
     * Tries the market: URI first; if no app handles it, ActivityNotFoundException triggers the
     * browser URL for the same id.
     */
    public static void rate(Context context, String appName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
        } catch (ActivityNotFoundException anf) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
        }
    }

    public static boolean isPackageInstalled(String packagename, PackageManager pm) {
        try {
            // Only whether the lookup throws matters; the returned PackageInfo is discarded.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //return true if internet connected
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which yields false.
        return networkInfo != null && networkInfo.isConnected();
    }

    // helper functions
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Example: at 09:10:00 the alarm is set for today at 12:45:59. At 13:00:00, or at exactly
     * 12:45:59, since the check is strictly before, it is set for the next day at 12:45:59.
     */
    public static void scheduleNotification(Context context) {
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        String tDate = dateFormat.format(date);

        String triggeredDateTime;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String currentTime = sdf.format(cal.getTime());
        // The comparison uses time-of-day strings only; the date part is added afterwards.
        if (checktimings(currentTime, "12:45:59")) {
            triggeredDateTime = tDate + " " + "12:45:59";
        } else {
            tDate = getNextDate(tDate);
            // If getNextDate failed and returned "", this string becomes " 12:45:59", the parse
            // below throws, and no alarm is set.
            triggeredDateTime = tDate + " " + "12:45:59";
        }
        Log.d("iiiiiiii", triggeredDateTime);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Long triggerTime = null;
        try {
            Date mDate = format.parse(triggeredDateTime);
            triggerTime = mDate.getTime();
            Log.d("iiiiiiii", triggerTime + "");
            Intent notificationIntent = new Intent(context, NotificationPublisher.class);
            // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on each call,
            // so a new schedule replaces the earlier alarm instead of adding one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The receiver reschedules the next notification itself when it fires
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, 0L, pendingIntent);


        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds one calendar day to a yyyy-MM-dd string; Calendar rolls over month and year ends. It
     * returns "" when the input does not parse.
     */
    public static String getNextDate(String curDate) {
        String nextDate = "";
        try {
            Date date = dateFormat.parse(curDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            Date nextDateObj = calendar.getTime();
            nextDate = dateFormat.format(nextDateObj);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return nextDate;
    }

    /**
     * Returns true only when crtTime is strictly earlier than stopTime, both as HH:mm:ss. Equal
     * times and unparsable input give false.
     */
    public static boolean checktimings(String crtTime, String stopTime) {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        Date date1 = null;
        Date date2 = null;

        boolean bEarly = false;
        try {
            date1 = df.parse(crtTime);
            date2 = df.parse(stopTime);
            if (date1.before(date2)) {
                bEarly = true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        if (bEarly == true) {
            return true;
        } else {
            return false;
        }
    }


}
