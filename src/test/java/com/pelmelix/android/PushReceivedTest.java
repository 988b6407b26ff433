/*
 * Feeds a Firebase RemoteMessage into TpLeanplumFirebaseMessagingService and checks both of its
 * outputs. One is a posted notification, titled from the "Title" data key and using the configured
 * icon. The other is an OnPushReceived message to Unity carrying all data keys as JSON. Both tests
 * mark Unity ready first; the player pref TPPushNotificationOn set to 0 suppresses the Unity
 * message, but the notification is still posted.
 */
package com.pelmelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.velrano.zombieland.resources.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushReceivedTest {
    private final PelmeLixUnityActivity activity =
            Robolectric.buildActivity(PelmeLixUnityActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();

    private static void receive(String title, String message) {
        // setupService creates the service and runs its lifecycle, so onMessageReceived runs as it
        // would for a real delivery.
        Robolectric.setupService(TpLeanplumFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("sender").addData("Title", title).addData("message", message).build());
    }

    @Test
    public void pushIsPostedCustomizedAndSentToUnity() throws Exception {
        UnitySupport.setNotificationsIconResourceName("zl_notif_icon_2");
        UnitySupport.setUnityIsReady();
        receive("Double XP", "Play now");

        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Double XP", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.zl_notif_icon_2, notification.getSmallIcon().getResId());
        JSONObject data = new JSONObject(UnityMessages.sent("OnPushReceived").get(0));
        assertEquals("Play now", data.getString("message"));
        // Data keys keep their case exactly, so "Title" is capitalised while "message" is not.
        assertEquals("Double XP", data.getString("Title"));
    }

    @Test
    public void pushIsNotSentToUnityWhenPlayerPrefIsOff() {
        UnitySupport.setUnityIsReady();
        // Writes 0 under TPPushNotificationOn in the player-prefs file, and commit makes it
        // visible before the push arrives.
        activity.getSharedPreferences("com.velrano.zombieland.v2.playerprefs", Context.MODE_PRIVATE)
                .edit().putInt("TPPushNotificationOn", 0).commit();
        receive("Double XP", "Play now");

        // One notification is still posted; only the message to Unity is suppressed.
        assertEquals(1, shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().size());
        assertTrue(UnityMessages.sent("OnPushReceived").isEmpty());
    }
}
