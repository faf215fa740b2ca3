/*
 * Sends a broadcast straight to NotificationPublisher with notification id 1, then checks that
 * notification 1 is posted with the reminder title, text and launcher icon. It also checks that
 * tapping the notification opens MainActivity and that the app targets an SDK below 26.
 */
package com.jaldarel.workoutformen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jaldarel.workoutformen.R;
import com.jaldarel.workoutformen.main_screen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationPublisherTest {

    @Test
    public void broadcastPostsTheReminderThatOpensTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The id in this extra is the id the notification is then looked up by in the manager.
        app.sendBroadcast(new Intent(app, NotificationPublisher.class).putExtra(NotificationPublisher.EXTRA_NOTIFICATION_ID, 1));
        // sendBroadcast only queues the delivery; idling the main looper runs the receiver before
        // the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(app.getString(R.string.reminder_title), shadowOf(notification).getContentTitle().toString());
        assertEquals(app.getString(R.string.reminder_content), shadowOf(notification).getContentText().toString());
        // getSmallIcon returns an Icon, and its resource id must be the launcher drawable.
        assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // A phone posts a notification that has no channel only for an app that targets below 26.
        assertTrue(app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O);
    }
}
