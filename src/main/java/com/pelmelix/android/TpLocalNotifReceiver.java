package com.pelmelix.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

/**
 * Posts a notification for a scheduled "tp_local" alarm, but only while
 * PelmeLixUnityActivity.activityActive is false.
 */
public class TpLocalNotifReceiver extends BroadcastReceiver {
    private static final String TAG = TpLocalNotifReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if(extras != null) {
            String source = extras.getString("origin");
            // Only intents tagged with origin "tp_local" are handled, and any other broadcast
            // reaching this receiver is ignored.
            if(source != null && source.equals("tp_local")){
                // While the activity is active the broadcast is dropped. It is not deferred, so
                // that notification is never shown.
                if (!PelmeLixUnityActivity.activityActive) {
                    String title = extras.getString("title");
                    String body = extras.getString("message");
                    // data validation
                    if (title == null || title.isEmpty() || body == null || body.isEmpty()) {
                        // A missing or empty title or message posts nothing.
                        return;
                    }

                    try {
                        // get icon & sound resources if available
                        int smallIconRes = getNotificationIconResId(context,
                                extras.getString(UnitySupport.NOTIF_EXTRA_ICON_RESOURCE_NAME));
                        Uri soundUri = getNotificationSoundUri(context,
                                extras.getString(UnitySupport.NOTIF_EXTRA_SOUND_RESOURCE_NAME));

                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // resolve the launch activity of this package at runtime
                        String packageName = context.getPackageName();
                        // The tap target is whatever activity the manifest marks as the launcher
                        // for this package, not a fixed class.
                        String activityName = context.getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();
                        Intent launchIntent = new Intent(context, Class.forName(activityName));
                        // The original extras are copied onto the launch intent so the opened
                        // activity can see it came from this notification, with its text and
                        // delay.
                        launchIntent.putExtra("origin", extras.getString("origin"));
                        launchIntent.putExtra("title", extras.getString("title"));
                        launchIntent.putExtra("message", extras.getString("message"));
                        launchIntent.putExtra("schedule_delay", extras.getInt("schedule_delay"));
                        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share
                        // one PendingIntent, so a newer post replaces the extras that taps on
                        // older ones deliver.
                        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
                        builder
                                .setContentTitle(title)
                                .setContentText(body)
                                .setContentIntent(contentIntent);
                        builder.setAutoCancel(true);

                        // getIdentifier returns 0 when no such drawable exists. A notification
                        // without a small icon is refused, so the app's icon is used instead, or
                        // the system's default app icon when the app has none.
                        int appIconRes = context.getApplicationInfo().icon;
                        builder.setSmallIcon(smallIconRes != 0 ? smallIconRes
                                : appIconRes != 0 ? appIconRes : android.R.drawable.sym_def_app_icon);

                        if(soundUri != null) {
                            builder.setSound(soundUri);
                        }

                        // From Android O a channel is required. "default" is created once with
                        // high importance and reused. An existing channel's settings are not
                        // changed by this code.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (manager.getNotificationChannel("default") == null) {
                                manager.createNotificationChannel(new NotificationChannel("default", "Default", NotificationManager.IMPORTANCE_HIGH));
                            }
                            builder.setChannelId("default");
                        }

                        // Groups all of this package's notifications under one key, e.g.
                        // "com.example.game_notifs".
                        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                            builder.setGroup(packageName + "_notifs");
                        }

                        Notification notification = builder.build();
                        // The id is the scheduled notification's id (the current time in millis
                        // cast to int for an intent without one), so each post gets a fresh id
                        // and earlier notifications stay visible rather than being replaced.
                        manager.notify(extras.getInt("notification_id", (int)System.currentTimeMillis()), notification);
                    } catch (ClassNotFoundException e) {
                        // Class.forName is the only checked failure here. It is logged and no
                        // notification is posted.
                        e.printStackTrace();
                        Log.e(TAG, "TpLocalNotifReceiver failed to create notification: " + e.getMessage());
                    }
                }
            }
        }
    }

    // Get notification icon resource id.
    // Default value is "tp_notif_icon" or unity settings if available
    public static int getNotificationIconResId(Context context, String customResName) {
        // Order of precedence: the name from the intent extra, then the name set through
        // UnitySupport, then "tp_notif_icon".
        String iconResName = "tp_notif_icon";
        if(customResName!= null) {
            iconResName = customResName;
        }
        else if(UnitySupport.getNotificationsIconResourceName() != null) {
            iconResName = UnitySupport.getNotificationsIconResourceName();

        }
        // Returns 0 when this package has no drawable with that name.
        return context.getResources().getIdentifier(iconResName, "drawable",
                context.getPackageName());
    }

    // Get notification sound resource uri.
    // Default value is "tp_notif_sound" or unity settings if available
    public static Uri getNotificationSoundUri(Context context, String customResName) {
        // Same precedence as the icon: the intent extra, then UnitySupport, then "tp_notif_sound".
        String soundResName = "tp_notif_sound";
        if(customResName != null) {
            soundResName = customResName;
        }
        else if(UnitySupport.getNotificationsSoundResourceName() != null) {
            soundResName = UnitySupport.getNotificationsSoundResourceName();
        }

        // resId is 0 when this package has no raw resource with that name, and then there is no
        // sound to set.
        int resId = context.getResources()
                .getIdentifier(soundResName, "raw",
                context.getPackageName());
        if(resId == 0) {
            return null;
        }
        return Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getPackageName() + "/" + resId);
    }
}
