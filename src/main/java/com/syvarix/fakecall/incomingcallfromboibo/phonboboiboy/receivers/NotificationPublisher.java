/*
 * Fires on the daily notification alarm and, while the notification setting is on, queues the next
 * alarm through Helper.scheduleNotification. It then shows a notification that opens MainActivity
 * when tapped.
 */
package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.application.isradeleon.notify.Notify;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.R;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.activities.MainActivity;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils.Helper;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils.SessionManager;

public class NotificationPublisher extends BroadcastReceiver {
    private static final int NOTIFICATION_ID = 3;
    SessionManager sessionManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("kkkkkkkkkk","kkkkkkkkkkkkkkkkkkk");
        Intent homeIntent = new Intent(context, MainActivity.class);
        sessionManager = new SessionManager(context);

        // When the setting is off, nothing is rescheduled, so the daily chain ends here until
        // scheduleNotification is called again elsewhere.
        if (sessionManager.getNotification()) {
            Helper.scheduleNotification(context);
            // setAutoCancel(true) dismisses the notification once tapped, after the MainActivity
            // intent launches.
            Notify.build(context.getApplicationContext()).setTitle(context.getString(R.string.notification_heading))
                    .setContent(context.getString(R.string.notification_description)).setSmallIcon(R.mipmap.ic_launcher).setColor(R.color.white).setAction(homeIntent).setAutoCancel(true).show();
        }

    }
}
