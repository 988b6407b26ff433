/*
 * Stores and reads strings in one private SharedPreferences file, opened on first use by whichever
 * method runs first and then cached in a static field. Keys that were never set, or were cleared,
 * read back as the empty string.
 */
package com.pelmelix.android;

import android.content.Context;
import android.content.SharedPreferences;

public class TpPersistedData {
    public static final String PENDING_LAUNCH_DATA = "pendingLaunchData";
    public static final String NOTIFICATION_ICON_NAME = "notifIconName";
    public static final String SCHEDULED_NOTIFS_KEY = "scheduledLocaNotifs";

    private static final String sharedPrefsStoreName = "tp.sdk.settings";
    /**
     * Once set, this is reused for every later call, so only the Context passed on the first call
     * is used to open the file.
     */
    private static SharedPreferences sp;

    public static void setPersistedString(Context c, String key, String value) {
        if(sp==null) {
            sp = c.getSharedPreferences(sharedPrefsStoreName, Context.MODE_PRIVATE);
        }

        // apply writes to disk in the background, but a read right after it already returns the
        // new value.
        sp.edit().putString(key, value).apply();
    }

    public static String getPersistedString(Context c, String key) {
        if(sp==null) {
            sp = c.getSharedPreferences(sharedPrefsStoreName, Context.MODE_PRIVATE);
        }

        return sp.getString(key, "");
    }

    public static void clearKey(Context c, String key) {
        if(sp== null) {
            sp = c.getSharedPreferences(sharedPrefsStoreName, Context.MODE_PRIVATE);
        }

        sp.edit().remove(key).apply();
    }
}
