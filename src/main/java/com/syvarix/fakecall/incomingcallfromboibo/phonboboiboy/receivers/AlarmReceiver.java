/*
 * Turns an alarm broadcast into a full-screen incoming-call screen. The receiver reads the stored
 * call category and call type from SessionManager and starts one of five call activities. Category
 * picks the style, with a fallback to the system-style screen, and type picks voice or video
 * within it. All preferences are read fresh on every broadcast, so settings saved after the alarm
 * was set still decide which screen appears.
 */
package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.call_ui.FBVideoCallActivity;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.call_ui.FBVoiceCallActivity;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.call_ui.SystemCallActivity;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.call_ui.WAVideoCallActivity;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.call_ui.WAVoiceCallActivity;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils.Constants;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils.SessionManager;

public class AlarmReceiver extends BroadcastReceiver {


    private SessionManager sessionManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent callIntent;
        // A new SessionManager is built on each broadcast, so the field only ever holds the one
        // made for the latest call.
        sessionManager = new SessionManager(context);
        // Matching ignores case. Any stored category that matches neither the fb nor the wa
        // constant, including the "system" default, falls through to SystemCallActivity.
        if (sessionManager.getCallCategory().equalsIgnoreCase(Constants.fbCall)){
            // Only a type equal to the voice constant gets the voice screen; every other value,
            // not just "video", opens the video screen.
            if (sessionManager.getCallType().equalsIgnoreCase(Constants.voiceCall)){
                callIntent = new Intent(context, FBVoiceCallActivity.class);
                // A receiver's Context is not an Activity, so startActivity needs
                // FLAG_ACTIVITY_NEW_TASK here or Android throws instead of opening the screen.
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(callIntent);
            }else {
                callIntent = new Intent(context, FBVideoCallActivity.class);
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(callIntent);
            }
        }else if (sessionManager.getCallCategory().equalsIgnoreCase(Constants.waCall)){
            if (sessionManager.getCallType().equalsIgnoreCase(Constants.voiceCall)){
                callIntent = new Intent(context, WAVoiceCallActivity.class);
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(callIntent);
            }else {
                callIntent = new Intent(context, WAVideoCallActivity.class);
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(callIntent);
            }
        }else {
            callIntent = new Intent(context, SystemCallActivity.class);
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(callIntent);
        }
    }
}
