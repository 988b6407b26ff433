package com.leanplum.callbacks;

import com.leanplum.models.MessageArchiveData;

/**
 * Stand-in for Leanplum's callback (its server can't be had here): called when an In-App Message
 * is shown.
 */
public abstract class MessageDisplayedCallback {
    public abstract void messageDisplayed(MessageArchiveData messageArchiveData);
}
