/*
 * Drives PelmeLixUnityActivity through launch intents and checks what it reports to Unity through
 * UnityMessages. The extras of a push-open intent arrive as one JSON object of string values.
 * Intents carrying a profile extra, an adjust_reftag referrer or an adj.st view link are not
 * reported as push opens. openURLFromUnity starts a VIEW intent on the current activity and starts
 * nothing once that activity is finishing.
 */
package com.pelmelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityIntentTest {

    /**
     * Runs the full setup lifecycle, so onCreate handles the given intent before the test inspects
     * anything.
     */
    private static PelmeLixUnityActivity launch(Intent intent) {
        return Robolectric.buildActivity(PelmeLixUnityActivity.class, intent).setup().get();
    }

    @Test
    public void pushOpenedSendsExtrasAsJson() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN).putExtra("lp_message_id", "77").putExtra("count", 3));

        JSONObject extras = new JSONObject(UnityMessages.sent("OnPushOpened").get(0));
        assertEquals("77", extras.getString("lp_message_id"));
        // The int extra 3 comes back as the string "3", so every extra is converted to a string.
        assertEquals("3", extras.getString("count"));
    }

    @Test
    public void pushOpenedIsNotSentForProfileOrAdjustInstall() {
        launch(new Intent(Intent.ACTION_MAIN).putExtra("profile", "p1"));
        launch(new Intent(Intent.ACTION_MAIN).putExtra("market_referrer", "adjust_reftag=abc"));
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.adj.st/open")).putExtra("a", "b"));

        // None of the three launches produced an OnPushOpened message.
        assertTrue(UnityMessages.sent("OnPushOpened").isEmpty());
    }

    @Test
    public void openUrlFromUnityStartsViewUnlessFinishing() {
        PelmeLixUnityActivity activity = launch(new Intent(Intent.ACTION_MAIN));

        PelmeLixUnityActivity.openURLFromUnity("https://example.com/news");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/news", started.getDataString());

        // Once the activity is finishing, the same call leaves no started intent behind.
        activity.finish();
        PelmeLixUnityActivity.openURLFromUnity("https://example.com/news");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
