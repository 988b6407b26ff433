/*
 * Wraps the Leanplum inbox for Unity. Whenever the inbox changes, it removes expired messages and
 * then tells Unity to refresh. On request it hands each message's fields to a
 * LeanplumMessageCallback. Expiry comes from an optional "expirationTimestamp" string in a
 * message's data. Reads, removals and counts call the same inbox obtained through
 * getLeanplumInbox.
 */
package com.pelmelix.android;

import android.net.Uri;
import android.util.Log;

import com.leanplum.Leanplum;
import com.leanplum.LeanplumInbox;
import com.leanplum.LeanplumInboxMessage;
import com.leanplum.callbacks.InboxChangedCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class TpInboxWrapper {
    static final String TAG = "TPInboxWrapper";
    public static LeanplumInbox getLeanplumInbox() {
        return Leanplum.getInbox();
    }

    /**
     * Pruning and the OnInboxUpdate message happen only once this has registered the handler.
     */
    public static void subscribeToInboxChanges() {
        //Hook up inbox change handling
        getLeanplumInbox().addChangedHandler(new InboxChangedCallback() {
            @Override
            public void inboxChanged() {
                //Remove any messages that have expired
                for (LeanplumInboxMessage message : getLeanplumInbox().allMessages()) {
                    // Each message is processed in its own try block, so a bad expiry value is
                    // logged and the loop moves on to the next message.
                    try {
                        //Try and get the ExpirationDate from the messageData
                        JSONObject messageData = message.getData();
                        // A missing key or a JSON null skips the message silently. Only a present
                        // value that fails the pattern logs a warning.
                        if (messageData != null && !messageData.isNull("expirationTimestamp")) {
                            // The pattern needs four digits, dash, two digits, dash, two digits, a
                            // space, then two digits, colon, two digits, matching the "yyyy-MM-dd
                            // HH:mm" format below.
                            String expirationString = messageData.getString("expirationTimestamp");
                            //Basic regex to ensure value is in the correct format
                            if (expirationString != null && expirationString.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}\\ [0-9]{2}\\:[0-9]{2}")) {
                                // Parsing uses the device's default time zone, so the same string
                                // expires at different instants in different zones.
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                                // Messages whose time is earlier than now are removed; later ones
                                // stay until a change event finds them past.
                                if (formatter.parse(expirationString).before(new Date())) {
                                    Log.i(TAG, String.format("Removing App Inbox Message with Id: %s", message.getMessageId() ));
                                    message.remove();
                                }
                            } else {
                                Log.w(TAG, "ExpirationTimeStamp key found, but value is null or didn't match format");
                            }
                        }
                    } catch(Exception ex) {
                        //Catch all exceptions
                        Log.i(TAG, String.format("Failed to Process Message, %s, Expiration Date with Exception %s", message.getMessageId(), ex));
                    }
                }

                //Update Inbox
                UnitySupport.sendUnityMessage("OnInboxUpdate", "");
            }
        });
    }

    /**
     * Delivers synchronously, invoking the callback once per message before returning.
     */
    public static void retrieveInboxMessages(LeanplumMessageCallback callback) {
        final List<LeanplumInboxMessage> messages = getLeanplumInbox().allMessages();

        createMessageFromData(messages, callback);
    }

    private static void createMessageFromData(List<LeanplumInboxMessage> messages, LeanplumMessageCallback callback) {
        for (LeanplumInboxMessage message : messages) {
            String messageId = message.getMessageId();
            JSONObject jsonObject = message.getData();
            String title = message.getTitle();
            String subTitle = message.getSubtitle();
            Uri imageUrl = message.getImageUrl();
            String imageLocalFilePath = message.getImageFilePath();
            // Milliseconds are truncated to whole seconds, so 12345 ms becomes 12.
            long deliveryTime = message.getDeliveryTimestamp().getTime() / 1000;
            boolean read = message.isRead();
            JSONObject actionData = message.getActionData();

            // Null optional fields become empty strings, and the data and action JSON are passed
            // as their text. The message id is passed as returned.
            String messageData = jsonObject != null ? jsonObject.toString() : "";
            String messageTitle = title != null ? title : "";
            String sub = subTitle != null ? subTitle : "";
            String image = imageUrl != null ? imageUrl.toString() : "";
            String localImagePath = imageLocalFilePath != null ? imageLocalFilePath : "";
            String action = actionData != null ? actionData.toString() : "";

            callback.createInboxMessage(messageId, messageData, messageTitle, sub, deliveryTime, image, localImagePath, read, action);
        }
    }

    /**
     * Looks the message up by id and marks it read; removeMessage below does the same lookup and
     * deletes instead.
     */
    public static void readMessage(String messageId) {
        LeanplumInboxMessage msg = getLeanplumInbox().messageForId(messageId);
        msg.read();
    }

    public static void removeMessage(String messageId) {
        LeanplumInboxMessage msg = getLeanplumInbox().messageForId(messageId);
        msg.remove();
    }

    /**
     * Counts come straight from the inbox, so they reflect any removals the change handler has
     * made.
     */
    public static int getUnreadMessagesCount() {
        return getLeanplumInbox().unreadCount();
    }

    public static int getTotalMessagesCount() {
        return getLeanplumInbox().count();
    }
}
