/*
 * Tests UnitySupport's local notifications end to end through Robolectric's shadow AlarmManager
 * and NotificationManager. scheduleLocalNotification returns an id, appends it to a
 * comma-separated list under SCHEDULED_NOTIFS_KEY and sets an alarm whose PendingIntent request
 * code is that id. Firing the alarm posts a notification only when the game activity is paused and
 * the title is non-empty. The icon and sound are resolved by resource name, with defaults as
 * fallback. The before and after hooks reset the persisted ids and the look settings so that no
 * test sees another's state.
 */
package com.pelmelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.velrano.zombieland.resources.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

// The app's clock is Robolectric's, which stands still, so calls in a row fall in one millisecond.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pelmelix.android")
public class LocalNotificationTest {
    /**
     * Each test has its own controller, and its pause decides whether the game counts as inactive
     * when an alarm fires.
     */
    private final ActivityController<PelmeLixUnityActivity> controller =
            Robolectric.buildActivity(PelmeLixUnityActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
    private final PelmeLixUnityActivity activity = controller.get();
    /**
     * The shadow holds the scheduled alarms, so tests can list their request codes and fire them
     * by hand.
     */
    private final ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
    private final NotificationManager notifications = activity.getSystemService(NotificationManager.class);

    @Before
    public void clearScheduledIds() {
        // The scheduled ids live in persisted storage, so cancelling all of them first clears
        // anything left by an earlier test.
        UnitySupport.cancelAllLocalNotifications(activity);
    }

    @After
    public void clearNotificationLook() {
        // Null names restore the default icon and sound for the tests that follow.
        UnitySupport.setNotificationsIconResourceName(null);
        UnitySupport.setNotificationsSoundResourceName(null);
    }

    private void fireNextAlarm() {
        // Fires the earliest alarm; the broadcast is handled on the main looper, so idling runs
        // the receiver before the test asserts.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Integer> scheduledRequestCodes() {
        List<Integer> codes = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each alarm's PendingIntent request code equals the id returned when it was
            // scheduled.
            codes.add(shadowOf(alarm.operation).getRequestCode());
        }
        return codes;
    }

    @Test
    public void scheduledNotificationIsPostedOnlyWhileGameIsNotActive() {
        int id = UnitySupport.scheduleLocalNotification(activity, "Energy full", "Come back", 60);
        // A single id is stored as its plain decimal string, with no separator.
        assertEquals(String.valueOf(id), TpPersistedData.getPersistedString(activity, TpPersistedData.SCHEDULED_NOTIFS_KEY));
        assertEquals(Arrays.asList(id), scheduledRequestCodes());
        fireNextAlarm();
        // The activity is still resumed, so firing the alarm posts nothing.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // After pause the game is inactive, so the next alarm posts its notification.
        controller.pause();
        UnitySupport.scheduleLocalNotification(activity, "Energy full", "Come back", 60);
        fireNextAlarm();
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Energy full", notification.extras.getString(Notification.EXTRA_TITLE));
        // No icon name has been set, so the default tp_notif_icon is used.
        assertEquals(R.drawable.tp_notif_icon, notification.getSmallIcon().getResId());

        // clearAllLocalNotifications removes posted notifications, while
        // cancelAllLocalNotifications handles the persisted ids and the alarms.
        UnitySupport.clearAllLocalNotifications(activity);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void emptyTitlePostsNothing() {
        controller.pause();
        UnitySupport.scheduleLocalNotification(activity, "", "Come back", 60);
        fireNextAlarm();
        // The alarm fires while the game is paused, but an empty title still posts nothing.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void cancelOneThenAll() {
        int first = UnitySupport.scheduleLocalNotification(activity, "a", "1", 60);
        int second = UnitySupport.scheduleLocalNotification(activity, "b", "2", 60);
        int third = UnitySupport.scheduleLocalNotification(activity, "c", "3", 60);

        UnitySupport.cancelLocalNotification(activity, second);
        // Removing the middle id leaves "first,third" in scheduling order and drops only that
        // alarm.
        assertEquals(first + "," + third, TpPersistedData.getPersistedString(activity, TpPersistedData.SCHEDULED_NOTIFS_KEY));
        assertEquals(Arrays.asList(first, third), scheduledRequestCodes());

        UnitySupport.cancelAllLocalNotifications(activity);
        // The persisted list reads back empty and no alarms remain.
        assertEquals("", TpPersistedData.getPersistedString(activity, TpPersistedData.SCHEDULED_NOTIFS_KEY));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void notificationsScheduledInOneMillisecondAllShow() {
        controller.pause();
        UnitySupport.scheduleLocalNotification(activity, "a", "1", 60);
        UnitySupport.scheduleLocalNotification(activity, "b", "2", 60);
        fireNextAlarm();
        fireNextAlarm();
        // Both were scheduled in the same frozen millisecond, yet two notifications are posted, so
        // neither the alarm nor the notification replaced the other.
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void missingIconFallsBackToDefaultAppIcon() {
        UnitySupport.setNotificationsIconResourceName("no_such_icon");
        controller.pause();
        UnitySupport.scheduleLocalNotification(activity, "Chest ready", "Open it", 60);
        fireNextAlarm();
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The unknown name resolves to 0, and the posted notification then uses the platform's
        // default app icon.
        assertEquals(android.R.drawable.sym_def_app_icon, notification.getSmallIcon().getResId());
    }

    @Test
    public void iconAndSoundAreFoundByNameWithFallbacks() {
        assertEquals(R.drawable.zl_notif_icon_2, TpLocalNotifReceiver.getNotificationIconResId(activity, "zl_notif_icon_2"));
        assertEquals(R.drawable.tp_notif_icon, TpLocalNotifReceiver.getNotificationIconResId(activity, null));
        assertEquals(0, TpLocalNotifReceiver.getNotificationIconResId(activity, "no_such_icon"));
        assertEquals(Uri.parse("android.resource://com.velrano.zombieland/" + R.raw.tp_notif_sound),
                TpLocalNotifReceiver.getNotificationSoundUri(activity, null));

        UnitySupport.setNotificationsIconResourceName("zl_notif_icon_2");
        // Once a name has been set, a null argument resolves to that stored name instead of
        // tp_notif_icon.
        assertEquals(R.drawable.zl_notif_icon_2, TpLocalNotifReceiver.getNotificationIconResId(activity, null));
    }

    @Test
    public void notificationLookIsSetByName() {
        UnitySupport.setNotificationsIconResourceName("zl_notif_icon_2");
        UnitySupport.setNotificationsSoundResourceName("pn_sound");
        // The icon name is persisted under NOTIFICATION_ICON_NAME, which lets the receiver read it
        // after the call.
        assertEquals("zl_notif_icon_2", TpPersistedData.getPersistedString(activity, TpPersistedData.NOTIFICATION_ICON_NAME));

        controller.pause();
        UnitySupport.scheduleLocalNotification(activity, "Chest ready", "Open it", 60);
        fireNextAlarm();
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(R.drawable.zl_notif_icon_2, notification.getSmallIcon().getResId());
        // With a sound name set, the null-argument lookup returns that sound's numeric resource
        // URI.
        assertEquals(Uri.parse("android.resource://com.velrano.zombieland/" + R.raw.pn_sound),
                TpLocalNotifReceiver.getNotificationSoundUri(activity, null));

        UnitySupport.setCustomSoundForPushNotifications("rewards", "Rewards", "pn_sound");
        // The channel's sound URI uses the raw/<name> path form, not the numeric id form that
        // getNotificationSoundUri returns.
        assertEquals(Uri.parse("android.resource://com.velrano.zombieland/raw/pn_sound"),
                notifications.getNotificationChannel("rewards").getSound());
    }
}
