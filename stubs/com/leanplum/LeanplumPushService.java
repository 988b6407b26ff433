package com.leanplum;

/**
 * Stand-in for Leanplum's push service (its server can't be had here): holds the customizer that
 * LeanplumPushFirebaseMessagingService applies to each push.
 */
public class LeanplumPushService {
    static LeanplumPushNotificationCustomizer customizer;

    public static void setCustomizer(LeanplumPushNotificationCustomizer customizer) {
        LeanplumPushService.customizer = customizer;
    }
}
