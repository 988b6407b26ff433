package com.leanplum;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Stand-in for Leanplum's Firebase messaging service (its server can't be had here): a push whose
 * data has a "message" is posted as a notification, after the customizer has customized it.
 */
public class LeanplumPushFirebaseMessagingService extends FirebaseMessagingService {
    private static final String CHANNEL_ID = "leanplum_push";

    /**
     * This stub only handles received pushes and does not override onNewToken, so a new token goes
     * nowhere; Leanplum's own service registers it.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (!data.containsKey("message")) {
            return;
        }
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }

        Context context = getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(data.get("message"))
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true);
        if (LeanplumPushService.customizer != null) {
            LeanplumPushService.customizer.customize(builder, extras);
        }
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
