/*
 * Checks UnitySupport's runtime permission helpers. getPermissionStatus gives 0 when the
 * permission is granted, 1 when a rationale should be shown and 2 otherwise. requestPermission
 * asks with request code 999, and the matching onRequestPermissionsResult sends each permission
 * and its raw result to TPAndroidPermissionCallback as JSON objects joined by "|". Results with
 * other request codes are ignored, and an empty result sends an empty string. gotoAppSettings
 * opens this app's details screen in a new task.
 */
package com.pelmelix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    private final PelmeLixUnityActivity activity =
            Robolectric.buildActivity(PelmeLixUnityActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();

    @Test
    public void statusIsGrantedRationaleOrCanRequest() {
        String camera = Manifest.permission.CAMERA;
        // The permission is neither granted nor flagged for a rationale, so it can still be
        // requested: 2.
        assertEquals(2, UnitySupport.getPermissionStatus(activity, camera));

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(camera, true);
        assertTrue(UnitySupport.shouldShowRequestPermissionRationale(activity, camera));
        // A rationale flag alone gives 1.
        assertEquals(1, UnitySupport.getPermissionStatus(activity, camera));

        shadowOf(activity.getApplication()).grantPermissions(camera);
        assertEquals(PackageManager.PERMISSION_GRANTED, UnitySupport.checkSelfPermission(activity, camera));
        // Granted gives 0 even though the rationale flag is still set, so the granted check comes
        // first.
        assertEquals(0, UnitySupport.getPermissionStatus(activity, camera));
    }

    @Test
    public void requestResultIsSentAsJsonJoinedByBar() {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        UnitySupport.requestPermission(activity, permissions);
        // 999 is the request code the helper uses, and only results carrying it are forwarded.
        assertEquals(999, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED, passed through unchanged as
        // RawStatus.
        activity.onRequestPermissionsResult(999, permissions, new int[] {0, -1});
        activity.onRequestPermissionsResult(999, new String[0], new int[0]);
        // Request code 5 is ignored, which is why only two messages are expected.
        activity.onRequestPermissionsResult(5, permissions, new int[] {0, 0});

        assertEquals(Arrays.asList(
                "{\"Permission\":\"android.permission.CAMERA\",\"RawStatus\":0}|"
                        + "{\"Permission\":\"android.permission.RECORD_AUDIO\",\"RawStatus\":-1}",
                ""), UnityMessages.sent("TPAndroidPermissionCallback"));
    }

    @Test
    public void gotoAppSettingsOpensThisAppsDetails() {
        UnitySupport.gotoAppSettings(activity);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The data is the package: scheme followed by the app's own package name.
        assertEquals("package:com.velrano.zombieland", started.getDataString());
        // The NEW_TASK flag bit must be set.
        assertFalse((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0);
    }
}
