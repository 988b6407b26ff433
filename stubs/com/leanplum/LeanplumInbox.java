package com.leanplum;

import com.leanplum.callbacks.InboxChangedCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Leanplum inbox (its server can't be had here). deliver plays the server
 * delivering a message; every change tells the changed handlers.
 */
public class LeanplumInbox {
    private final List<LeanplumInboxMessage> messages = new ArrayList<>();
    private final List<InboxChangedCallback> changedHandlers = new ArrayList<>();

    /**
     * A copy, so that a handler may remove messages while it walks the list.
     */
    public List<LeanplumInboxMessage> allMessages() {
        return new ArrayList<>(messages);
    }

    public LeanplumInboxMessage messageForId(String messageId) {
        for (LeanplumInboxMessage message : messages) {
            if (message.getMessageId().equals(messageId)) {
                return message;
            }
        }
        return null;
    }

    public int count() {
        return messages.size();
    }

    public int unreadCount() {
        int unread = 0;
        for (LeanplumInboxMessage message : messages) {
            if (!message.isRead()) {
                unread++;
            }
        }
        return unread;
    }

    public void addChangedHandler(InboxChangedCallback handler) {
        changedHandlers.add(handler);
    }

    public void deliver(LeanplumInboxMessage message) {
        message.inbox = this;
        messages.add(message);
        changed();
    }

    void remove(LeanplumInboxMessage message) {
        messages.remove(message);
        changed();
    }

    void changed() {
        for (InboxChangedCallback handler : new ArrayList<>(changedHandlers)) {
            handler.inboxChanged();
        }
    }
}
