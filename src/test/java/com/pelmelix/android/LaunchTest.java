/*
 * Checks the activity's lifecycle bookkeeping: after setup, getActivity returns the created
 * activity and activityActive is true. Pause clears the flag, resume sets it again, and it stays
 * false after destroy. Launch also starts fetching a messaging token, which is ready once the main
 * looper idles, and an advertising ID, which arrives without going through the main looper.
 */
package com.pelmelix.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchPublishesActivityAndFetchesIds() throws Exception {
        ActivityController<PelmeLixUnityActivity> controller =
                Robolectric.buildActivity(PelmeLixUnityActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        assertSame(controller.get(), PelmeLixUnityActivity.getActivity());
        assertTrue(PelmeLixUnityActivity.activityActive);

        // The token result is delivered through the main looper, so idling completes it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UnitySupport.getFirebaseMessagingToken().isEmpty());
        // Polls up to 100 × 20 ms = 2 s, because the advertising ID arrives asynchronously and
        // idling the looper does not wait for it.
        for (int i = 0; i < 100 && UnitySupport.getGoogleAdId() == null; i++) {
            Thread.sleep(20);
        }
        assertFalse(UnitySupport.getGoogleAdId().isEmpty());

        controller.pause();
        assertFalse(PelmeLixUnityActivity.activityActive);
        controller.resume();
        assertTrue(PelmeLixUnityActivity.activityActive);
        controller.pause().stop().destroy();
        assertFalse(PelmeLixUnityActivity.activityActive);
    }
}
