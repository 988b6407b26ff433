/*
 * Exercises TpInboxWrapper over the Leanplum inbox. After subscribeToInboxChanges, each inbox
 * change removes messages whose expirationTimestamp, written like 2001-02-03 04:05, is already
 * past, and sends OnInboxUpdate. Messages with future, absent or unparseable dates are kept.
 * retrieveInboxMessages hands every message to createInboxMessage with nulls turned into empty
 * strings and the delivery time in seconds. readMessage, removeMessage and the count getters work
 * by message id on the shared inbox, so each test removes what it delivered.
 */
package com.pelmelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;

import com.leanplum.Leanplum;
import com.leanplum.LeanplumInboxMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    private static void deliver(String id, JSONObject data) {
        // Only the id, the data and the delivery date are set; the title, subtitle, image and
        // action stay null.
        Leanplum.getInbox().deliver(new LeanplumInboxMessage(id, null, null, null, data, null, new Date(1700000000000L)));
    }

    private static List<String> messageIds() {
        List<String> ids = new ArrayList<>();
        for (LeanplumInboxMessage message : Leanplum.getInbox().allMessages()) {
            ids.add(message.getMessageId());
        }
        return ids;
    }

    @Test
    public void expiredMessagesAreRemovedOnChange() throws Exception {
        TpInboxWrapper.subscribeToInboxChanges();
        deliver("expired", new JSONObject().put("expirationTimestamp", "2001-02-03 04:05"));
        deliver("future", new JSONObject().put("expirationTimestamp", "2999-01-01 00:00"));
        deliver("noExpiry", new JSONObject().put("reward", 5));
        deliver("badDate", new JSONObject().put("expirationTimestamp", "tomorrow"));

        // Only "expired" is gone; "badDate" stays because an unparseable date is not treated as
        // expired.
        assertEquals(Arrays.asList("future", "noExpiry", "badDate"), messageIds());
        assertFalse(UnityMessages.sent("OnInboxUpdate").isEmpty());
        // Removes the remaining messages so they do not carry over through the shared inbox into
        // the next test.
        for (String id : messageIds()) {
            TpInboxWrapper.removeMessage(id);
        }
    }

    @Test
    public void messagesAreRetrievedReadAndRemoved() throws Exception {
        // 1700000000999 ms truncates to 1700000000 s, the same value as the bare message's
        // whole-second date.
        Leanplum.getInbox().deliver(new LeanplumInboxMessage("full", "Gift", "For you", Uri.parse("https://example.com/g.png"),
                new JSONObject().put("gems", 10), new JSONObject().put("open", "shop"), new Date(1700000000999L)));
        deliver("bare", null);
        List<String> created = new ArrayList<>();
        TpInboxWrapper.retrieveInboxMessages(new LeanplumMessageCallback() {
            @Override
            public void onMessageReceived(String messageId, String messageBody, String recipientUserId, long deliveryTimestampInSeconds) {
            }

            @Override
            public void createInboxMessage(String messageId, String data, String title, String subTitle, long deliveryTimestampInSeconds, String imageUrl, String imageFilePath, boolean read, String actionData) {
                // All nine arguments are joined with ';', so each null mapped to "" shows up as
                // adjacent separators.
                created.add(String.join(";", messageId, data, title, subTitle, String.valueOf(deliveryTimestampInSeconds),
                        imageUrl, imageFilePath, String.valueOf(read), actionData));
            }
        });
        // The field order is id, data JSON, title, subtitle, seconds, image URL, file path, read
        // flag and action JSON; the file path is empty even for "full".
        assertEquals(Arrays.asList(
                "full;{\"gems\":10};Gift;For you;1700000000;https://example.com/g.png;;false;{\"open\":\"shop\"}",
                "bare;;;;1700000000;;;false;"), created);

        TpInboxWrapper.readMessage("full");
        // After "full" is read, only "bare" is still unread.
        assertEquals(1, TpInboxWrapper.getUnreadMessagesCount());
        TpInboxWrapper.removeMessage("bare");
        assertEquals(1, TpInboxWrapper.getTotalMessagesCount());
        // Removing the unread "bare" takes the total to 1 and the unread count to 0.
        assertEquals(0, TpInboxWrapper.getUnreadMessagesCount());
        TpInboxWrapper.removeMessage("full");
    }
}
