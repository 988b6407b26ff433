package com.leanplum.callbacks;

/**
 * Called when an In-App Message is closed.
 */
public abstract class MessageClosedCallback implements Runnable {
    public abstract void messageClosed();

    /**
     * run delegates to messageClosed, so an instance can be posted anywhere a Runnable is
     * accepted.
     */
    @Override
    public void run() {
        messageClosed();
    }
}
