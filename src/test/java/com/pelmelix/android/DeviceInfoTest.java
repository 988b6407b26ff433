/*
 * Checks NativeAppInfo's device report. getCompleteDeviceInfo returns a JSON object built from the
 * package manifest, the SDK level, the locale, the device family and the notification state. The
 * device family is "phone" unless the telephony service reports no phone radio or the screen is
 * tablet-sized, and the push flag follows NotificationManager.
 */
package com.pelmelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final PelmeLixUnityActivity activity =
            Robolectric.buildActivity(PelmeLixUnityActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();

    @Test
    public void completeDeviceInfoComesFromTheManifestAndDevice() throws Exception {
        JSONObject info = new JSONObject(NativeAppInfo.getCompleteDeviceInfo(activity));
        assertEquals("com.velrano.zombieland", info.getString("packageName"));
        assertEquals("1.0", info.getString("versionName"));
        assertEquals("1", info.getString("versionCode"));
        assertEquals(35, info.getInt("osVersionNumber"));
        // The language comes out in its three-letter code form rather than the two-letter one.
        assertEquals("eng", info.getString("localeLanguage"));
        assertEquals("phone", info.getString("deviceFamily"));
        assertTrue(info.getBoolean("pushNotificationsEnabled"));

        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // The changed shadow state shows up on a later call, so the flag is read fresh each time
        // and not cached.
        assertFalse(NativeAppInfo.getPushNotificationEnabled());
    }

    @Test
    public void deviceWithoutPhoneRadioIsTablet() {
        // With no phone radio the device is a tablet, whatever its screen size.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertEquals("tablet", NativeAppInfo.getDeviceFamily(activity));
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp-mdpi")
    public void phoneWithLargeScreenIsTablet() {
        // Telephony still reports the default phone type here, so the 600dp-wide screen alone
        // makes the device a tablet.
        assertEquals("tablet", NativeAppInfo.getDeviceFamily(activity));
    }
}
