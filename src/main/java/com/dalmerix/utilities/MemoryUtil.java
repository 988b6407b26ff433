/*
 * Keeps one shared snapshot of memory figures. InitializeAppMemoryInfo caches the per-app heap
 * classes. UpdateMemoryInfo refreshes both the system memory state and the JVM heap figures. The
 * getters read the last snapshot and turn bytes into MiB. Exceptions never leave the class: each
 * caught failure sets a flag that GetExceptionStatus reports, and the getter returns a fallback
 * value instead.
 */
package com.dalmerix.utilities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtil {
    /**
     * Created on the first GetInstance call and then reused for the life of the process.
     */
    private static MemoryUtil instance;

    /**
     * Sticky: any caught exception sets it and nothing clears it, so it tells whether any call has
     * failed so far.
     */
    private boolean exceptionThrown = false;
    /**
     * Allocated on the first UpdateMemoryInfo that has an activity, then refilled in place on
     * later calls. Until then the system getters throw on null and return their fallback.
     */
    private ActivityManager.MemoryInfo memoryInfo;

    /**
     * Stays -1 until InitializeAppMemoryInfo succeeds. The platform reports these values in
     * megabytes, not bytes.
     */
    private int memoryClass = -1;
    private int largeMemoryClass = -1;

    /**
     * Byte counts from the last UpdateMemoryInfo, or -1 before the first one.
     */
    private long jvmTotalMemory = -1;
    private long jvmMaxMemory = -1;
    private long jvmUsedMemory = -1;
    private long jvmAvailMemory = -1;

    public static MemoryUtil GetInstance() {
        if (instance == null) {
            instance = new MemoryUtil();
        }
        return instance;
    }

    public void InitializeAppMemoryInfo(Object activity) {
        try {
            // A non-Activity argument makes this cast throw, and the flag records it. A null
            // argument skips the lookup.
            Activity a = ((Activity)activity);
            if (a != null) {
                ActivityManager aManager = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
                memoryClass = aManager.getMemoryClass();
                largeMemoryClass = aManager.getLargeMemoryClass();
            }
        } catch (Exception e) {
            exceptionThrown = true;
        }
    }

    public void UpdateMemoryInfo(Object activity) {
        try {
            Activity a = ((Activity)activity);
            if (a != null) {
                ActivityManager actManager = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
                if (memoryInfo == null) {
                    memoryInfo = new ActivityManager.MemoryInfo();
                }
                actManager.getMemoryInfo(memoryInfo);
            }

            // The JVM figures are refreshed even when the activity is null or the system part was
            // skipped.
            Runtime rt = Runtime.getRuntime();
            if (rt != null) {
                jvmTotalMemory = rt.totalMemory();
                jvmMaxMemory = rt.maxMemory();
                jvmUsedMemory = rt.totalMemory() - rt.freeMemory();
                // Headroom up to the heap limit. For example, max 256 MiB, total 64 MiB and free
                // 16 MiB give used 48 MiB and available 208 MiB.
                jvmAvailMemory = (jvmMaxMemory - jvmUsedMemory);
            }
        } catch (Exception e) {
            exceptionThrown = true;
        }
    }

    public boolean GetExceptionStatus() {
        return exceptionThrown;
    }

    public float GetAvailMem() {
        try {
            // Divides bytes by 1048576, so 536870912 becomes 512.0. A null memoryInfo throws here,
            // which returns -1 and sets the flag.
            return (float) memoryInfo.availMem / (1024 * 1024);
        } catch (Exception e) {
            exceptionThrown = true;
        }
        return -1;
    }

    public boolean GetLowMemory() {
        try {
            return memoryInfo.lowMemory;
        } catch (Exception e) {
            exceptionThrown = true;
        }
        // Before any update this returns false and sets the flag.
        return false;
    }

    public float GetThreshold() {
        try {
            return (float) memoryInfo.threshold / (1024 * 1024);
        } catch (Exception e) {
            exceptionThrown = true;
        }
        return -1;
    }

    public float GetTotalMem() {
        try {
            return (float) memoryInfo.totalMem / (1024 * 1024);
        } catch (Exception e) {
            exceptionThrown = true;
        }
        return -1;
    }

    public int GetMemoryClass() {
        return memoryClass;
    }

    public int GetLargeMemoryClass() {
        return largeMemoryClass;
    }

    /**
     * These never fail. Before any update they scale -1 bytes, giving about -0.00000095.
     */
    public float jvmGetTotalMemory() {
        return (float)jvmTotalMemory / (1024 * 1024);
    }

    public float jvmGetMaxMemory() {
        return (float)jvmMaxMemory / (1024 * 1024);
    }

    public float jvmGetUsedMemory() {
        return (float)jvmUsedMemory / (1024 * 1024);
    }

    public float jvmGetAvailMemory() {
        return (float)jvmAvailMemory / (1024 * 1024);
    }
}
