package com.ixvivel.libs.tools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Stand-in for the maker's tools library (not served by any registry): the app's notifications.
 */
public class NotifyUtil {
    private static final String CHANNEL = "message";
    private static final int ID = 1;
    private static NotifyUtil instance;
    private final Context context;
    private final NotificationManager manager;

    private NotifyUtil(Context context) {
        this.context = context.getApplicationContext();
        manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "消息", NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public static NotifyUtil getInstance(Context context) {
        if (instance == null) {
            instance = new NotifyUtil(context);
        }
        return instance;
    }

    /** A notification that opens intent when tapped. */
    public void sendNotity(Intent intent, String title, String text) {
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(ID, builder().setContentTitle(title).setContentText(text).setContentIntent(pending)
                .setAutoCancel(true).build());
    }

    /** Only the sound and vibration of a new message, with no notification left behind. */
    public void sendNotityOnlySoundAndVibrate() {
        manager.notify(ID + 1, builder().setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).build());
        manager.cancel(ID + 1);
    }

    public void clear() {
        manager.cancelAll();
    }

    private Notification.Builder builder() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        return builder.setSmallIcon(context.getApplicationInfo().icon != 0
                ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat);
    }
}
