/*
 * Broadcast receiver that posts a reminder notification each time it receives a broadcast. The
 * notification id comes from an intent extra, so a later reminder with the same id replaces the
 * earlier one. Tapping the notification opens MainActivity.
 */
package com.jaldarel.workoutformen.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaldarel.workoutformen.R;
import com.jaldarel.workoutformen.main_screen.MainActivity;

public class NotificationPublisher extends BroadcastReceiver {

    public static String EXTRA_NOTIFICATION_ID = "notification-id";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the extra, the id is 0, so all such reminders share one notification slot.
        int id = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
        Notification notification = buildNotification(context);
        notificationManager.notify(id, notification);
    }

    private Notification buildNotification(Context context) {

        Intent notificationIntent = new Intent(context, MainActivity.class);

        // Request code 0 and flags 0 are used for this activity intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        Notification.Builder builder = new Notification.Builder(context);

        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        builder.setContentTitle(context.getString(R.string.reminder_title));
        builder.setContentText(context.getString(R.string.reminder_content));
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setContentIntent(pendingIntent);

        return builder.build();
    }
}
