// Stand-in for the Notify library (not served by any registry here): builds and posts an Android
// notification through NotificationManager, with a channel where the API needs one.
package com.application.isradeleon.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

public class Notify {
    static final String CHANNEL_ID = "notify_channel";
    private static int nextId = 0;

    private final Context context;
    private final NotificationCompat.Builder builder;

    private Notify(Context context) {
        this.context = context;
        builder = new NotificationCompat.Builder(context, CHANNEL_ID);
    }

    public static Notify build(Context context) {
        return new Notify(context);
    }

    public Notify setTitle(String title) {
        builder.setContentTitle(title);
        return this;
    }

    public Notify setContent(String content) {
        builder.setContentText(content);
        return this;
    }

    public Notify setSmallIcon(int iconRes) {
        builder.setSmallIcon(iconRes);
        return this;
    }

    /** Takes a colour resource id. */
    public Notify setColor(int colorRes) {
        builder.setColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    public Notify setAction(Intent intent) {
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return this;
    }

    public Notify setAutoCancel(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    public void show() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(nextId++, builder.build());
    }
}
