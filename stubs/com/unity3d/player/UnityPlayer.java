package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's player (Unity is not rebuilt): each message meant for a game
 * object is logged under the tag "Unity" as "object.method: message", so a run shows what the
 * game receives.
 */
public class UnityPlayer {
    public static final String TAG = "Unity";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + ": " + message);
    }
}
