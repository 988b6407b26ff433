/*
 * Checks that a deep link in the launch intent is held back until UnitySupport.setSdkObjectReady
 * and then sent to Unity once, tagged "internal". A link that arrives later through onNewIntent is
 * sent at once, tagged "direct"; in both cases the tag follows a "|" separator.
 */
package com.pelmelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void linkIsStoredUntilSdkObjectReadyThenDeliveredOnce() {
        PelmeLixUnityActivity activity = Robolectric.buildActivity(PelmeLixUnityActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("zombieland://shop"))).setup().get();
        // Nothing is sent yet because the SDK object has not been marked ready.
        assertTrue(UnityMessages.sent("HandleDeepLinkExternal").isEmpty());

        UnitySupport.setSdkObjectReady();
        // A second ready call does not resend the stored link.
        UnitySupport.setSdkObjectReady();
        assertEquals(Arrays.asList("zombieland://shop|internal"), UnityMessages.sent("HandleDeepLinkExternal"));

        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://x.adj.st/?adjust_t=abc")));
        // Index 1 is the second message, so the launch link was not sent again.
        assertEquals("https://x.adj.st/?adjust_t=abc|direct", UnityMessages.sent("HandleDeepLinkExternal").get(1));
    }
}
