package com.leanplum;

import android.net.Uri;

import java.util.Date;

import org.json.JSONObject;

/**
 * Stand-in for a Leanplum inbox message (its server can't be had here). Reading and removing it
 * tell the inbox's changed handlers.
 */
public class LeanplumInboxMessage {
    private final String messageId;
    private final String title;
    private final String subtitle;
    private final Uri imageUrl;
    private final JSONObject data;
    private final JSONObject actionData;
    private final Date deliveryTimestamp;
    private boolean read;
    LeanplumInbox inbox;

    public LeanplumInboxMessage(String messageId, String title, String subtitle, Uri imageUrl,
                                JSONObject data, JSONObject actionData, Date deliveryTimestamp) {
        this.messageId = messageId;
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.data = data;
        this.actionData = actionData;
        this.deliveryTimestamp = deliveryTimestamp;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    /**
     * No image is downloaded here, so there is never a local copy.
     */
    public String getImageFilePath() {
        return null;
    }

    public JSONObject getData() {
        return data;
    }

    public JSONObject getActionData() {
        return actionData;
    }

    public Date getDeliveryTimestamp() {
        return deliveryTimestamp;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Leanplum's read also runs the message's open action, but this stub only sets the flag and
     * tells the inbox's changed handlers.
     */
    public void read() {
        read = true;
        inbox.changed();
    }

    public void remove() {
        inbox.remove(this);
    }
}
