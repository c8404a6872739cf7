package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils;

import android.content.Context;

/**
 * Call types and categories stored in SessionManager and compared by AlarmReceiver.
 */
public class Constants {

    /**
     * These strings are stored in SessionManager and compared by value, so changing one breaks
     * values already saved.
     */
    public static final String videoCall = "video";
    public static final String voiceCall = "voice";

    public static final String fbCall = "fb";
    public static final String waCall = "wa";
    public static final String systemCall = "system";

    /**
     * Only passes through to Helper.
     */
    public static boolean isNetworkAvailable(Context context) {
        return Helper.isNetworkAvailable(context);
    }
}
