/*
 * Wraps one private SharedPreferences file holding the fake call's settings: delay, call type,
 * call category, caller name and avatar, plus the notification switch. Each getter supplies a
 * default when the key is absent, so readers such as AlarmReceiver and NotificationPublisher get a
 * value before anything is saved. Each setter writes through one shared editor and applies at
 * once.
 */
package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    private SharedPreferences mPrefs;
    private SharedPreferences.Editor editor;
    private static final String PREFS_NAME = "boboi_boy_prefs";
    private static final String CALL_TIME = "call_time";
    private static final String CALL_TYPE = "call_type";
    private static final String CALL_CATEGORY = "call_category";
    private static final String AVATAR_IMG = "avatar_img";
    private static final String CALLER_NAME = "caller_name";
    private static final String NOTIFICATION = "notification";
    private static final String BACKGROUND_IMG = "background_img";
    /**
     * This public flag is not stored in preferences; it lasts only as long as this instance.
     */
    public boolean isRequestCompleted = false;

    @SuppressLint("CommitPrefEdits")
    public SessionManager(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A single editor is created up front and reused by every setter, which is why the
        // CommitPrefEdits lint warning is suppressed.
        editor = mPrefs.edit();
    }

    public int getCallTime() {
        // Defaults to 1 when no delay has been saved.
        return mPrefs.getInt(CALL_TIME, 1);
    }

    public void setCallTime(int time) {
        editor.putInt(CALL_TIME, time);
        // apply() updates memory at once and writes to disk in the background, so a later getter
        // on this file sees the new value right away.
        editor.apply();
    }

    public String getCallType() {
        return mPrefs.getString(CALL_TYPE, "voice");
    }

    public void setCallType(String type) {
        editor.putString(CALL_TYPE, type);
        editor.apply();
    }

    public String getCallCategory() {
        // Default "system" means an untouched install gets the system-style call screen, as long
        // as it matches neither the fb nor the wa constant.
        return mPrefs.getString(CALL_CATEGORY, "system");
    }

    public void setCallCategory(String type) {
        editor.putString(CALL_CATEGORY, type);
        editor.apply();
    }

    public String getAvatarImg() {
        return mPrefs.getString(AVATAR_IMG, "boboi_icon");
    }

    public void setAvatarImg(String imgUrl) {
        editor.putString(AVATAR_IMG, imgUrl);
        editor.apply();
    }

    public String getCallerName() {
        return mPrefs.getString(CALLER_NAME, "Boboi Boy");
    }

    public void setCallerName(String name) {
        editor.putString(CALLER_NAME, name);
        editor.apply();
    }

    public boolean getNotification() {
        // Defaults to true, so daily notifications run until the user turns them off.
        return mPrefs.getBoolean(NOTIFICATION, true);
    }

    public void setNotification(boolean value) {
        editor.putBoolean(NOTIFICATION, value);
        editor.apply();
    }

}
