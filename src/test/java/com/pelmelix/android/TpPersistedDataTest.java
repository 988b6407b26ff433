/*
 * Checks TpPersistedData's string store: values are kept in the "tp.sdk.settings"
 * SharedPreferences file under the key given, a missing or cleared key reads back as "", and
 * clearKey removes the value.
 */
package com.pelmelix.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TpPersistedDataTest {

    @Test
    public void stringIsStoredReadAndCleared() {
        Context context = RuntimeEnvironment.getApplication();
        // A key that was never set reads as "" rather than null.
        assertEquals("", TpPersistedData.getPersistedString(context, "level"));

        TpPersistedData.setPersistedString(context, "level", "12");
        assertEquals("12", TpPersistedData.getPersistedString(context, "level"));
        // Reading the preferences file directly confirms the file name and that the key is stored
        // unchanged.
        assertEquals("12", context.getSharedPreferences("tp.sdk.settings", Context.MODE_PRIVATE).getString("level", null));

        TpPersistedData.clearKey(context, "level");
        assertEquals("", TpPersistedData.getPersistedString(context, "level"));
    }
}
