/*
 * Posts notifications on one app-wide channel with id "general" and no separate setup step.
 */
package com.altero.pugpigbolt.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class AppUtils {
    private static final String CHANNEL_ID = "general";

    /**
     * Posts a notification on the app's general channel (created when needed). bigText shows
     * when the notification is expanded; a tap sends intent, when one is given.
     */
    public static void showNotification(Context context, int id, String title, String text, String bigText, PendingIntent intent) {
        // Channels exist only from Android O. Creating the channel again with the same values on
        // each call leaves the existing one unchanged, so every post can safely repeat this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "General", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The system info icon is the small icon. Auto-cancel removes the notification once it is
        // tapped. A null intent leaves the notification without a tap action.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bigText))
                .setContentIntent(intent)
                .setAutoCancel(true);
        // Posting again with the same id replaces the earlier notification instead of adding a
        // second one.
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
