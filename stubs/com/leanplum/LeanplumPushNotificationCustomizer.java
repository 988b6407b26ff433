package com.leanplum;

import android.app.Notification;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

/**
 * Stand-in for Leanplum's push customizer (its server can't be had here): changes a push's
 * notification before it is posted.
 */
public interface LeanplumPushNotificationCustomizer {
    void customize(NotificationCompat.Builder builder, Bundle extras);

    void customize(Notification.Builder builder, Bundle extras, Notification.Style pushStyle);
}
