/*
 * Static bridge between Unity and Android: Unity calls these static methods, and results or events
 * go back through UnitySendMessage to a named GameObject. Local notifications are scheduled as
 * RTC_WAKEUP alarms that fire TpLocalNotifReceiver. Each request code is also appended to a
 * comma-separated list in TpPersistedData under SCHEDULED_NOTIFS_KEY, and the cancel methods
 * rebuild matching PendingIntents from that list alone. Icon and sound resource names sit in
 * static fields and are copied into each alarm's extras when it is scheduled. Setting the SDK
 * ready flag also replays a persisted launch deep link.
 */
package com.pelmelix.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.leanplum.LeanplumPushNotificationCustomizer;
import com.leanplum.LeanplumPushService;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class with unity support methods
 */
public class UnitySupport {
    private static final String TAG = "UnitySupport";

    /**
     * Managed code methods
     */
    // open url method
    public static final String METHOD_OPEN_URL = "OpenURL";
    // deep link handle method
    public static final String METHOD_SEND_DEEP_LINK_TO_UNITY = "HandleDeepLinkExternal";

    /**
     * Permissions related variables
     */
    // permissions callback method
    public static final String METHOD_PERMISSION_CALLBACK = "TPAndroidPermissionCallback";
    // permissions callback consts
    public static final int PERMISSION_RESPONSE_GRANTED = 0;
    /**
     * The three values getPermissionStatus returns are 0 when granted, 1 when a rationale should
     * be shown and 2 when the permission can be requested directly.
     */
    private static final int PERMISSION_RESPONSE_PROVIDE_RATIONALE = 1;
    private static final int PERMISSION_RESPONSE_CAN_REQUEST = 2;

    /**
     * Notification related extras
     */
    public static final String NOTIF_EXTRA_ICON_RESOURCE_NAME = "TpNotifIconResouceName";
    public static final String NOTIF_EXTRA_SOUND_RESOURCE_NAME = "TpNotifSoundResouceName";
    /**
     * TpLocalNotifReceiver uses the name from the alarm's extras first, then these fields, then
     * its own fixed names "tp_notif_icon" and "tp_notif_sound". Both fields start null.
     */
    private static String notificationsIconResourceName;
    private static String notificationsSoundResourceName;


    /**
     * Firebase messaging related callbacks
     */
    public static final String METHOD_PUSH_RECEIVED = "OnPushReceived";
    public static final String METHOD_LAUNCH_FROM_PUSH = "OnPushOpened";
    public static final String METHOD_GCM_REGISTRATION_COMPLETE = "GCMRegistrationCallback";
    public static final String METHOD_GCM_PUSH_DATA_RECEIVED = "PushNotificationDataReceived";

    /**
     * Deep link callbacks
     */
    public static final String DEEPLINKTYPE_DIRECT = "direct";
    public static final String DEEPLINKTYPE_DEFERRED = "deferred";
    public static final String DEEPLINKTYPE_INTERNAL = "internal";

    /**
     * Alert dialogs
     */
    public static final String METHOD_ALERT_CALLBACK = "TPAlertCallback";

    /**
     * Helper state var flags
     */
    private static boolean sdkIsReady = false;
    /**
     * These flags are only ever set to true here and are never reset, so once set they stay true
     * for the rest of the process.
     */
    private static boolean unityIsReady = false;
    private static boolean trackingReady = false;

    /**
     * Targets the Unity GameObject named "PelmeLixSDK", whose components must define the
     * method.
     */
    public static void sendUnityMessage(String method, String msg) {
        UnityPlayer.UnitySendMessage("PelmeLixSDK", method, msg);
    }

    public static void sendUnityMessage(String objName, String method, String msg) {
        // Same as the overload above, but the target GameObject is named by the caller.
        UnityPlayer.UnitySendMessage(objName, method, msg);
    }

    public static void handleDeepLink(String type, String url) {
        // Joins type and URL with a pipe, so DEEPLINKTYPE_DEFERRED gives "deferred|" followed by
        // the URL, as one string for HandleDeepLinkExternal.
        handleDeepLink(type + "|" + url);
    }

    public static void handleDeepLink(String launchArgument) {
        sendUnityMessage(METHOD_SEND_DEEP_LINK_TO_UNITY, launchArgument);
    }

    /**
     * Functions for interacting with indirect unity state helper vars
     *
     */
    public static boolean getSdkObjectReady(){
        return sdkIsReady;
    }
    public static void setSdkObjectReady(){
        sdkIsReady = true;

        // if there was a pending launch deep link open it now that the sdk is ready
        String openPath = TpPersistedData.getPersistedString(PelmeLixUnityActivity.getActivity(), TpPersistedData.PENDING_LAUNCH_DATA);
        // getPersistedString returns "" for a missing key, so a deep link is sent only when a
        // launch path was saved earlier.
        if(openPath != null && !openPath.equals("")) {
            handleDeepLink(openPath);
        }

        // The key is cleared whether or not a link was sent, so a saved launch path is delivered
        // at most once.
        TpPersistedData.clearKey(PelmeLixUnityActivity.getActivity(), TpPersistedData.PENDING_LAUNCH_DATA);

    }
    public static boolean getUnityIsReady(){
        return unityIsReady;
    }

    public static void setUnityIsReady(){
        unityIsReady = true;
    }

    public static boolean getTrackingIsReady() {
        return trackingReady;
    }

    public static void setTrackingIsReady() {
        trackingReady = true;
    }

    /**
     * Functions for interacting with PelmeLixUnityActivity instance
     *
     */
    public static String getGoogleAdId() {
        // This reads the static activity field directly, so PelmeLixUnityActivity.activity must be
        // set before this is called.
        return PelmeLixUnityActivity.activity.getGoogleAdId();
    }

    public static String getFirebaseMessagingToken() {
        return PelmeLixUnityActivity.activity.getFirebaseMessagingToken();
    }

    /**
     * Functions for managing App Permissions
     *
     */

    // Check current status of a permission mapped to an Activity
    public static int checkSelfPermission(Activity activity, String permission) {
        // check if the permission requested is granted
        return ContextCompat.checkSelfPermission(
                activity,
                permission
        );
    }

    // Check if a rationale should be shown for trying to request a permission
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        // check request of permission requires us to prompt a user with rationale
        return ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                permission
        );
    }

    // Check if a permission is already granted / requested / rejected / or is it unseen
    public static int getPermissionStatus(Activity activity, String permission) {
        // Starts as granted and changes only when the permission check fails. For example, a
        // denied permission whose rationale check returns false gives 2.
        int response = PERMISSION_RESPONSE_GRANTED;

        // check if the permission requested is granted
        if(ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED) {
            // check request of permission requires us to prompt a user with rationale
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    permission)) {
                response = PERMISSION_RESPONSE_PROVIDE_RATIONALE;
            } else {
                response = PERMISSION_RESPONSE_CAN_REQUEST;
            }
        }

        return response;
    }

    // Request the given list of permissions
    public static void requestPermission(Activity activity, String[] permissions) {
        Log.d(UnitySupport.class.getName(), "Starting permission request for " + Arrays.toString(permissions));
        // Uses the fixed request code 999, so the result reaches the activity's
        // onRequestPermissionsResult under that code.
        ActivityCompat.requestPermissions(
                activity,
                permissions,
                999);
    }

    // Open the app details settings screen
    public static void gotoAppSettings(Activity activity) {
        // Opens this app's page in system settings, using a package URI built from the activity's
        // package name. NEW_TASK starts it in its own task, and NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep that screen out of the back stack and out of recents once the
        // user leaves it.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * Utility functions
     *
     */

    // Show android alert dialog with given json parameters
    // property format as following
    /*
    title
    message
    pos_btn_label
    neg_btn_label
     */
    public static void showAlert(Activity activity, String alertConfigJson) {
        // Dialogs have to be created on the UI thread, so all of the work is posted here and this
        // method returns before the dialog appears.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject configObj = new JSONObject(alertConfigJson);

                    // Setting Dialog Title
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    // getString throws JSONException when "title" or "message" is missing; the
                    // catch below then logs it and no dialog is shown.
                    dialogBuilder.setTitle(configObj.getString("title"))
                            .setMessage(configObj.getString("message"));


                    boolean hasPositive =false;
                    boolean hasNegative =false;

                    // Both button keys must be present even when they are not wanted. A missing
                    // key throws and cancels the whole dialog, while an empty label just leaves
                    // that button out.
                    if(configObj.getString("pos_btn_label")!=null && !configObj.getString("pos_btn_label").isEmpty()) {
                        hasPositive = true;
                        dialogBuilder.setPositiveButton(configObj.getString("pos_btn_label"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Unity learns which button was pressed only from the string
                                // "positive" or "negative" sent to TPAlertCallback.
                                sendUnityMessage(METHOD_ALERT_CALLBACK, "positive");
                                dialog.dismiss();
                            }
                        });
                    }
                    if(configObj.getString("neg_btn_label")!=null && !configObj.getString("neg_btn_label").isEmpty()) {
                        hasNegative=true;
                        dialogBuilder.setNegativeButton(configObj.getString("neg_btn_label"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                sendUnityMessage(METHOD_ALERT_CALLBACK, "negative");
                                dialog.dismiss();
                            }
                        });
                    }

                    // When neither label is given, a plain Dismiss button is added so the dialog
                    // can be closed. That button sends no callback to Unity.
                    if(!hasPositive && !hasNegative) {
                        dialogBuilder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }


                    // Showing Alert Message
                    dialogBuilder.create().show();
                } catch (JSONException ex) {
                    Log.d(getClass().getCanonicalName(), "Could not show rating dialog: " + ex.toString());
                }
            }
        });
    }

    // Schedule a local custom message given an activity and a delay
    // This is useful as a method for a callback from unity
    public static int scheduleLocalNotification(Activity activity, String title, String message, int delay) {
        // delay is in seconds, so a delay of 60 sets a wall-clock trigger time one minute from
        // now. A delay of zero or less gives a time that is already due.
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(System.currentTimeMillis());
        time.add(Calendar.SECOND, delay);

        AlarmManager alarmManager = (AlarmManager) activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // The current time in millis cast to int, moved up past any id still in the scheduled list
        // (e.g. one scheduled in the same millisecond). It is this PendingIntent's request code,
        // the posted notification's id and the id returned for cancelLocalNotification.
        int requestCode = (int)System.currentTimeMillis();
        String existingNotifications = TpPersistedData.getPersistedString(activity, TpPersistedData.SCHEDULED_NOTIFS_KEY);
        // Wrapping both the list and the candidate in commas matches whole ids only. With the list
        // "12,45", the candidate 4 is not found inside 45, while the candidate 12 is found and
        // moved up to 13.
        while((","+existingNotifications+",").contains(","+requestCode+",")) {
            requestCode++;
        }
        Intent i = new Intent(activity, TpLocalNotifReceiver.class);
        // TpLocalNotifReceiver posts only when origin is "tp_local", title and message are
        // non-empty and the activity is not active. notification_id becomes the id of the posted
        // notification.
        i.putExtra("notification_id", requestCode);
        i.putExtra("title", title);
        i.putExtra("message", message);
        i.putExtra("origin", "tp_local");
        i.putExtra("schedule_delay", delay);
        // The current names are copied in now, so later changes to the static fields do not affect
        // this alarm when a name is set. When a name is null, the receiver reads the static field
        // again at the time the alarm fires.
        i.putExtra(NOTIF_EXTRA_ICON_RESOURCE_NAME, getNotificationsIconResourceName());
        i.putExtra(NOTIF_EXTRA_SOUND_RESOURCE_NAME, getNotificationsSoundResourceName());
        // The cancel methods rebuild this PendingIntent from the action, component and request
        // code. Extras play no part in that match.
        i.setAction(TpLocalNotifReceiver.class.getCanonicalName());
        PendingIntent pi =
                PendingIntent.getBroadcast(activity.getApplicationContext(), requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // set is inexact from API 19 onward, so the alarm may fire later than the requested time.
        // RTC_WAKEUP wakes the device when the alarm fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pi);

        // Appends the id to the persisted list, so "" becomes "13" and "12" becomes "12,13". The
        // receiver removes no entry when an alarm fires, so only the cancel methods shorten this
        // list.
        TpPersistedData.setPersistedString(activity, TpPersistedData.SCHEDULED_NOTIFS_KEY, existingNotifications.equals("") ? String.valueOf(requestCode) : existingNotifications +','+ String.valueOf(requestCode));

        return requestCode;
    }

    // Remove all local notifications
    public static void clearAllLocalNotifications(Activity activity) {
        // Removes notifications this app has already posted but leaves pending alarms in place;
        // cancelAllLocalNotifications is what stops alarms that have not fired yet.
        NotificationManager notificationManager = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    // Cancel all pending local scheduled notifications
    public static void cancelAllLocalNotifications(Activity activity) {
        String existingNotifications = TpPersistedData.getPersistedString(activity, TpPersistedData.SCHEDULED_NOTIFS_KEY);
        if(existingNotifications.length() > 0)
        {
            AlarmManager alarmManager = (AlarmManager) activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            Intent toCancel = new Intent(activity, TpLocalNotifReceiver.class);
            toCancel.setAction(TpLocalNotifReceiver.class.getCanonicalName());
            // With limit -1, split keeps empty pieces. Each piece is then parsed as an int, so the
            // list must hold only the numbers written by scheduleLocalNotification.
            String [] notificationIds = existingNotifications.split(",", -1);
            for(String id : notificationIds) {
                // The same request code, component and action give a PendingIntent equal to the
                // scheduled one, so cancel removes that alarm even though toCancel carries no
                // extras.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(activity.getApplicationContext(), Integer.parseInt(id), toCancel, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.cancel(pendingIntent);
            }
            // Every id is dropped afterwards, so a second call finds an empty list and does
            // nothing.
            TpPersistedData.clearKey(activity, TpPersistedData.SCHEDULED_NOTIFS_KEY);
        }
    }

    // Cancel a single pending local scheduled notification by its id
    public static void cancelLocalNotification(Activity activity, int i) {
        String existingNotifications = TpPersistedData.getPersistedString(activity, TpPersistedData.SCHEDULED_NOTIFS_KEY);
        if(existingNotifications.length() > 0)
        {
            AlarmManager alarmManager = (AlarmManager) activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            Intent toCancel = new Intent(activity, TpLocalNotifReceiver.class);
            toCancel.setAction(TpLocalNotifReceiver.class.getCanonicalName());
            String idToRemove = String.valueOf(i);
            String [] notificationIds = existingNotifications.split(",", -1);
            // Rebuilds the list without idToRemove: cancelling 9 in "5,9,12" cancels that alarm
            // and stores "5,12". Every matching entry is removed. An id that is not in the list
            // cancels nothing and stores the same list again.
            String newIds = "";
            for(String id :notificationIds) {
                if(id.equals(idToRemove)) {
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(activity.getApplicationContext(), Integer.parseInt(id), toCancel, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.cancel(pendingIntent);
                }
                else {
                    if (newIds.equals("")) {
                        newIds = id;
                    } else {
                        newIds += "," + id;
                    }
                }
            }
            // When the last id is removed the stored value becomes "", which the other methods
            // treat as an empty list.
            TpPersistedData.setPersistedString(activity, TpPersistedData.SCHEDULED_NOTIFS_KEY, newIds);
        }
    }

    // Set up a channel for push notifs for a given constant name / sound / packageid
    public static void setCustomSoundForPushNotifications(String channelId, String channelName, String soundFileName){
        // Notification channels exist only from API 26 (O), so on older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel( channelId, channelName, NotificationManager.IMPORTANCE_HIGH );
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage( AudioAttributes.USAGE_NOTIFICATION )
                    .setContentType( AudioAttributes.CONTENT_TYPE_MUSIC )
                    .build();
            // The sound URI names the raw resource by its file name, not by the numeric resource
            // id that TpLocalNotifReceiver uses.
            channel.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                    PelmeLixUnityActivity.getActivity().getApplicationContext().getPackageName() + "/raw/" +  soundFileName), audioAttributes );
            channel.enableVibration( true );
            channel.setDescription( "Custom Notification Channel Setup by App" );
            NotificationManager manager = PelmeLixUnityActivity.getActivity()
                    .getApplicationContext().getSystemService( NotificationManager.class );
            manager.createNotificationChannel( channel );
        }
    }

    // Map push notifications received by Leanplum
    public static void setPushNotificationsCustomizer(final Context context)
    {
        // Only the NotificationCompat overload below changes the notification. The
        // Notification.Builder overload leaves the builder exactly as Leanplum built it.
        LeanplumPushService.setCustomizer(new LeanplumPushNotificationCustomizer() {

            @Override
            public void customize(NotificationCompat.Builder builder, Bundle extras) {
                // The Leanplum "Title" extra replaces the title only when it is present.
                CharSequence leanplumTitle = extras.getCharSequence("Title");
                if (leanplumTitle != null)
                    builder.setContentTitle(leanplumTitle);

                // The icon name is read from preferences rather than the static field, so a name
                // saved in an earlier run still applies. getIdentifier returns 0 for an unknown
                // drawable, and then the existing icon is kept.
                String iconName = TpPersistedData.getPersistedString(context, TpPersistedData.NOTIFICATION_ICON_NAME);

                if(iconName != "") {
                    int iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                    if(iconResId != 0) {
                        builder.setSmallIcon(iconResId);
                    }
                }
            }

            @Override
            public void customize(Notification.Builder builder, Bundle extras, @Nullable Notification.Style pushStyle) {

            }
        });

    }

    public static String getNotificationsIconResourceName() {
        return notificationsIconResourceName;
    }

    public static void setNotificationsIconResourceName(String iconResourceName) {
        // The icon name is saved to preferences for the Leanplum customizer and also kept in
        // memory for scheduled local notifications.
        TpPersistedData.setPersistedString(PelmeLixUnityActivity.getActivity(), TpPersistedData.NOTIFICATION_ICON_NAME, iconResourceName);
        notificationsIconResourceName = iconResourceName;
    }

    public static String getNotificationsSoundResourceName() {
        return notificationsSoundResourceName;
    }

    public static void setNotificationsSoundResourceName(String notificationsSoundResourceName) {
        // The sound name is kept only in memory, so after a process restart it is null until it is
        // set again. Alarms scheduled before the restart still carry the name in their extras.
        UnitySupport.notificationsSoundResourceName = notificationsSoundResourceName;
    }

    /**
     * Helpers for forcing crashes
     *
     */
    public static void crashWithRuntimeException(){
        throw new RuntimeException("This is a forced native RuntimeException");
    }

    public static void crashWithOutOfRange(){
        PelmeLixUnityActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> blah = new ArrayList<>();
                // The list is empty, so get(1) throws IndexOutOfBoundsException on the UI thread
                // with nothing to catch it, and the app crashes.
                Object entry = blah.get(1);
            }
        });
    }

}
