/*
 * Checks MemoryUtil against figures seeded on Robolectric's shadow ActivityManager, read back
 * through the singleton after the init and update calls. InitializeAppMemoryInfo reads only the
 * memory class, and UpdateMemoryInfo fills in the device totals in megabytes and the JVM figures.
 * The tests also fix the error rules: a getter called before any update returns -1 and raises the
 * exception flag, and a non-Activity passed to the initializer raises a flag that a later good
 * update does not clear.
 */
package com.dalmerix.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemoryUtilTest {
    /**
     * Each test gets a fresh activity that has been through setup, so its system services are the
     * shadows configured below.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void figuresAreReadOnUpdate() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 2147483648 / 1048576 = 2048 and 536870912 / 1048576 = 512, which are the megabyte values
        // asserted after the update.
        info.totalMem = 2147483648L;
        info.availMem = 536870912L;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(info);
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryClass(192);

        MemoryUtil memory = MemoryUtil.GetInstance();
        memory.InitializeAppMemoryInfo(activity);
        assertEquals(192, memory.GetMemoryClass());
        // After init alone the JVM total is still negative, so the JVM figures are only filled in
        // by UpdateMemoryInfo.
        assertTrue(memory.jvmGetTotalMemory() < 0);

        memory.UpdateMemoryInfo(activity);
        assertEquals(2048f, memory.GetTotalMem(), 0f);
        assertEquals(512f, memory.GetAvailMem(), 0f);
        assertTrue(memory.jvmGetUsedMemory() > 0 && memory.jvmGetMaxMemory() >= memory.jvmGetTotalMemory());
        assertFalse(memory.GetExceptionStatus());
    }

    @Test
    public void gettersBeforeUpdateGiveMinusOneAndSetTheFlag() {
        // A new instance rather than GetInstance, so no figures from another test's update are
        // present.
        MemoryUtil memory = new MemoryUtil();
        assertEquals(-1f, memory.GetAvailMem(), 0f);
        assertTrue(memory.GetExceptionStatus());
    }

    @Test
    public void nonActivityArgumentSetsAStickyFlag() {
        MemoryUtil memory = new MemoryUtil();
        memory.InitializeAppMemoryInfo("not an activity");
        assertEquals(-1, memory.GetMemoryClass());
        assertTrue(memory.GetExceptionStatus());

        // A valid update afterwards still leaves the flag set.
        memory.UpdateMemoryInfo(activity);
        assertTrue(memory.GetExceptionStatus());
    }
}
