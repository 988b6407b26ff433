package com.leanplum.callbacks;

/**
 * Stand-in for Leanplum's inbox callback (its server can't be had here): called when the inbox
 * changes.
 */
public abstract class InboxChangedCallback {
    public abstract void inboxChanged();
}
