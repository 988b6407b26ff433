/*
 * Checks under Robolectric that the currentActivity field of the object returned by
 * UnityActivityManager.getInstance follows the foreground PelmeLixUnityActivity. launch builds and
 * starts one activity from a plain main intent. Each test then reads that field after moving the
 * activities through their lifecycle.
 */
package com.pelmelix.android;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityActivityManagerTest {

    /**
     * setup drives the activity through create, start and resume, so the activity is in the
     * foreground when the controller is returned.
     */
    private static ActivityController<PelmeLixUnityActivity> launch() {
        return Robolectric.buildActivity(PelmeLixUnityActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
    }

    @Test
    public void foregroundActivityIsTracked() {
        ActivityController<PelmeLixUnityActivity> first = launch();
        assertSame(first.get(), UnityActivityManager.getInstance().currentActivity);

        first.pause();
        assertNull(UnityActivityManager.getInstance().currentActivity);
    }

    @Test
    public void latePauseKeepsTheNewerActivity() {
        ActivityController<PelmeLixUnityActivity> first = launch();
        ActivityController<PelmeLixUnityActivity> second = launch();

        // The first activity pauses only after the second has resumed, so its late pause must
        // leave the newer activity tracked and must not clear the field to null.
        first.pause();
        assertSame(second.get(), UnityActivityManager.getInstance().currentActivity);
    }
}
