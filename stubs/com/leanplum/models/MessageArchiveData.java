package com.leanplum.models;

import java.util.Date;

/**
 * Stand-in for Leanplum's record of a shown In-App Message (its server can't be had here).
 */
public class MessageArchiveData {
    public String messageID;
    public String messageBody;
    public String recipientUserID;
    public Date deliveryDateTime;

    public MessageArchiveData(String messageID, String messageBody, String recipientUserID, Date deliveryDateTime) {
        this.messageID = messageID;
        this.messageBody = messageBody;
        this.recipientUserID = recipientUserID;
        this.deliveryDateTime = deliveryDateTime;
    }
}
