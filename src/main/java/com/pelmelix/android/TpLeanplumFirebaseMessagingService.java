/*
 * Firebase push receiver that installs the push customizer, lets the Leanplum superclass process
 * the message, and then forwards the message's data map to Unity as a flat JSON object. Forwarding
 * happens only when the player preference allows it and Unity is ready.
 */
package com.pelmelix.android;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.leanplum.LeanplumPushFirebaseMessagingService;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class TpLeanplumFirebaseMessagingService extends LeanplumPushFirebaseMessagingService {

    private final String TAG = getClass().getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message){

        Context context = getApplicationContext();

        // Runs before super, so the customizer is set by the time the superclass handles the
        // message.
        UnitySupport.setPushNotificationsCustomizer(context);

        super.onMessageReceived(message);

        // Check to see if push notifications are turned on in the player prefs
        int pushNotification = context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE).getInt("TPPushNotificationOn", 1);
        // The preference defaults to 1 when absent. Any other stored value stops forwarding to
        // Unity, though super has already handled the message.
        if(pushNotification == 1) {
            Map<String, String> data = message.getData();
            Log.i(TAG, "Push Received: " + data.toString());

            String origin = message.getData().get("origin");

            // Send data to UnitySupport to it can be forwarded to Unity
            if (UnitySupport.getUnityIsReady()) {
                // Build Data From RemoteMessage
                try {
                    // Every data entry becomes a string-valued key. When Unity is not ready,
                    // nothing is sent or queued here.
                    JSONObject jsonPayload = new JSONObject();
                    Iterator iter = data.keySet().iterator();
                    while (iter.hasNext()) {
                        Object key = iter.next();
                        jsonPayload.put(key.toString(), data.get(key));
                    }

                    // Send To Unity
                    Log.i(TAG, "Sending JSON Payload: " + jsonPayload);
                    UnitySupport.sendUnityMessage("OnPushReceived", jsonPayload.toString());
                } catch (Exception ex) {
                    Log.w(TAG, "Failed building JSON from Received Push", ex);
                }
            }
        }
    }
}
