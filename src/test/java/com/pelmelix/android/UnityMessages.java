/*
 * Lets tests read the bodies that the Unity stub logged for one PelmeLixSDK method, with the
 * "object.method: " prefix stripped, in the order they were logged.
 */
package com.pelmelix.android;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/**
 * Reads what the game receives from the Unity stand-in's log.
 */
final class UnityMessages {
    private UnityMessages() {
    }

    /**
     * The messages sent to the game object PelmeLixSDK's method, oldest first.
     */
    static List<String> sent(String method) {
        // The prefix ends in ": ", so an exact method match is needed: for method "Foo", the line
        // "PelmeLixSDK.FooBar: x" is skipped and "PelmeLixSDK.Foo: x" yields "x".
        String prefix = "PelmeLixSDK." + method + ": ";
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg.substring(prefix.length()));
            }
        }
        return messages;
    }
}
