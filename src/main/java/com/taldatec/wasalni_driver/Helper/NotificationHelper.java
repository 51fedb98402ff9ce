/*
 * Wraps a Context, creates the app's two notification channels when it is built on API 26 and
 * later, and builds trip notifications. The builder posts to the default-importance channel; the
 * high-importance request channel is only created here. Callers post the built notification
 * through getmanager().
 */
package com.taldatec.wasalni_driver.Helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.taldatec.wasalni_driver.R;

/**
 * Creates the channels the app posts to (API 26+) and builds its trip notifications.
 */
public class NotificationHelper extends ContextWrapper {
    /**
     * Creating a channel again with an existing ID does not change its importance, so the
     * importance each ID gets when it is first created stays with that ID.
     */
    private static final String WASALNI_CHANNEL_ID = "wasalni_v1";
    private static final String WASALNI_CALL_CHANNEL_ID = "wasalni_call_v1";

    private NotificationManager manager;

    public NotificationHelper(Context base) {
        super(base);
        // Notification channels exist only from API 26; below that the constructor creates
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getmanager().createNotificationChannel(new NotificationChannel(WASALNI_CHANNEL_ID, "Wasalni", NotificationManager.IMPORTANCE_DEFAULT));
            getmanager().createNotificationChannel(new NotificationChannel(WASALNI_CALL_CHANNEL_ID, "Trip requests", NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /**
     * The system NotificationManager is fetched on first use and cached.
     */
    public NotificationManager getmanager() {
        if (manager == null)
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        return manager;
    }

    /**
     * Only for API 26 and later, because it uses the Notification.Builder constructor that takes a
     * channel. Auto-cancel removes the notification once the user taps it and contentIntent fires.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder getQwegooNotification(String title, String body, PendingIntent contentIntent, Uri soundUri) {
        return new Notification.Builder(getApplicationContext(), WASALNI_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.wasalni_trans)
                .setSound(soundUri)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
    }
}
