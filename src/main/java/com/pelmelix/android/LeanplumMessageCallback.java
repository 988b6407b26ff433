/*
 * Receives displayed and inbox Leanplum message fields; the callers shown pass delivery times as
 * whole seconds.
 */
package com.pelmelix.android;

public interface LeanplumMessageCallback {
    void onMessageReceived(String messageId, String messageBody, String recipientUserId, long deliveryTimestampInSeconds);
    void createInboxMessage(String messageId, String data, String title, String subTitle, long deliveryTimestampInSeconds, String imageUrl, String imageFilePath, boolean read, String actionData);
}
