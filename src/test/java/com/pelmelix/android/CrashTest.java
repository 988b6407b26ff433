/*
 * Checks that UnitySupport's two forced-crash entry points throw a RuntimeException and an
 * IndexOutOfBoundsException, once the activity is running.
 */
package com.pelmelix.android;

import static org.junit.Assert.assertThrows;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {

    @Test
    public void forcedCrashesThrow() {
        // The activity is created before the crash helpers are called.
        Robolectric.buildActivity(PelmeLixUnityActivity.class, new Intent(Intent.ACTION_MAIN)).setup();

        assertThrows(RuntimeException.class, UnitySupport::crashWithRuntimeException);
        assertThrows(IndexOutOfBoundsException.class, UnitySupport::crashWithOutOfRange);
    }
}
