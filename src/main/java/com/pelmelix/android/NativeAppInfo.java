/*
 * Static helpers that read package data, OS build fields, the default locale, the device form
 * factor and the notification setting. getCompleteDeviceInfo gathers all of them into one JSON
 * string. Most helpers take the caller's activity, but getPushNotificationEnabled uses the static
 * activity of PelmeLixUnityActivity instead. The version lookups return the exception's message
 * text when they fail rather than throwing.
 */
package com.pelmelix.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.core.app.NotificationManagerCompat;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAppInfo {

    /**
     * Returns null when the package manager does not know the name. The version helpers then fail
     * on that null and return the exception message.
     */
    private static PackageInfo getPackageInfo(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getAndroidId(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPackageName(Activity activity) {
        return activity.getPackageName();
    }

    public static String getVersionName(Activity activity) {
        try {
            PackageInfo packageInfo = getPackageInfo(activity);
            return packageInfo.versionName;
        }
        catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    public static String getVersionCode(Activity activity) {
        try {
            PackageInfo packageInfo = getPackageInfo(activity);
            long versionCodeValue;
            // API 28 and later read the long version code and earlier releases read the int field.
            // The value is cast to int and returned as decimal text, so 42 gives "42".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCodeValue = packageInfo.getLongVersionCode();
            } else {
                versionCodeValue = packageInfo.versionCode;
            }
            return Integer.toString((int)versionCodeValue);
        }
        catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    public static String getOsVersionRelease() {
        return Build.VERSION.RELEASE;
    }

    public static int getOsVersionNumber() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Gives a two-letter or three-digit region code, or an empty string when the default locale
     * has no country.
     */
    public static String getLocaleCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLocaleLanguage() {
        // Three-letter language code, not the two-letter form.
        return Locale.getDefault().getISO3Language();
    }

    public static String getDeviceFamily(Activity activity) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Any device without a phone radio counts as a tablet, whatever its screen size.
        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            return "tablet";
        }
        else {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // Physical size is pixels divided by dots per inch. For example, 1080x1920 at 420 dpi
            // on both axes gives about 2.57 by 4.57 inches, a diagonal of about 5.25 inches, so
            // the result is "phone".
            float widthInches = metrics.widthPixels / metrics.xdpi;
            float heightInches = metrics.heightPixels / metrics.ydpi;
            double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
            // if the device diagonal is 7 inches or more, classify it as a tablet
            if (diagonalInches >= 7.0) {
                return "tablet";
            }
            else {
                return "phone";
            }
        }
    }

    public static boolean getPushNotificationEnabled() {
        boolean enabled = false;

        try {
            // Reads through PelmeLixUnityActivity's static reference rather than a parameter. A
            // NullPointerException from this lookup yields false.
            enabled = NotificationManagerCompat.from(PelmeLixUnityActivity.getActivity()).areNotificationsEnabled();
        }
        catch (NullPointerException ne) {
            enabled = false;
        }

        return enabled;
    }

    /**
     * Any JSONException replaces the whole result with a fixed error string. The version entries
     * may themselves hold exception messages.
     */
    public static String getCompleteDeviceInfo(Activity activity) {
        try {
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("androidId", getAndroidId(activity));
            deviceInfo.put("packageName", getPackageName(activity));
            deviceInfo.put("versionName", getVersionName(activity));
            deviceInfo.put("versionCode", getVersionCode(activity));
            deviceInfo.put("osVersionRelease", getOsVersionRelease());
            deviceInfo.put("osVersionNumber", getOsVersionNumber());
            deviceInfo.put("deviceModel", getDeviceModel());
            deviceInfo.put("deviceBrand", getDeviceBrand());
            deviceInfo.put("deviceManufacturer", getDeviceManufacturer());
            deviceInfo.put("localeCountry", getLocaleCountry());
            deviceInfo.put("localeLanguage", getLocaleLanguage());
            deviceInfo.put("deviceFamily", getDeviceFamily(activity));
            deviceInfo.put("pushNotificationsEnabled", getPushNotificationEnabled());

            return deviceInfo.toString();
        }
        catch (JSONException ex) {
            return "Error retrieving device info";
        }
    }

    /**
     * Returns a fixed string constant; nothing is read from the device.
     */
    public static String getAmplitudePluginVersion() {
        return "2.25.2";
    }
}
