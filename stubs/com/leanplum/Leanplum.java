package com.leanplum;

import android.content.Context;

import com.leanplum.callbacks.EmbeddedHTMLUrlCallback;
import com.leanplum.callbacks.MessageClosedCallback;
import com.leanplum.callbacks.MessageDisplayedCallback;
import com.leanplum.models.MessageArchiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Leanplum SDK (its server can't be had here). It keeps the inbox and the in-app
 * message handlers; showMessage, closeMessage and followLink play the server's part of an in-app
 * message, and LeanplumInbox.deliver that of an inbox message.
 */
public class Leanplum {
    private static Context context;
    private static final LeanplumInbox inbox = new LeanplumInbox();
    private static EmbeddedHTMLUrlCallback embeddedUrlHandler;
    private static final List<MessageDisplayedCallback> displayedHandlers = new ArrayList<>();
    private static final List<MessageClosedCallback> closedHandlers = new ArrayList<>();

    public static void setApplicationContext(Context context) {
        Leanplum.context = context;
    }

    public static LeanplumInbox getInbox() {
        return inbox;
    }

    public static void setEmbeddedURLHandler(EmbeddedHTMLUrlCallback handler) {
        embeddedUrlHandler = handler;
    }

    public static void addMessageDisplayedHandler(MessageDisplayedCallback handler) {
        displayedHandlers.add(handler);
    }

    public static void addMessageClosedHandler(MessageClosedCallback handler) {
        closedHandlers.add(handler);
    }

    /**
     * An in-app message is shown: every displayed handler is told.
     */
    public static void showMessage(MessageArchiveData messageArchiveData) {
        for (MessageDisplayedCallback handler : displayedHandlers) {
            handler.messageDisplayed(messageArchiveData);
        }
    }

    /**
     * Runs the closed handlers even when no message is showing, which the real SDK does only when
     * a message closes.
     */
    public static void closeMessage() {
        for (MessageClosedCallback handler : closedHandlers) {
            handler.run();
        }
    }

    /**
     * A link in the shown message is followed. Returns true when the embedded url handler took it;
     * otherwise the link is left to the system.
     */
    public static boolean followLink(String url) {
        return embeddedUrlHandler != null && embeddedUrlHandler.onEmbeddedUrl(context, url);
    }
}
