/*
 * Runs as a JUnit test with no assertions, so it passes unless one of the calls throws. It starts
 * PelmeLixUnityActivity from a view intent with extras and marks Unity and the SDK object ready.
 * It then registers one callback for in-app and inbox messages and asks for the inbox and the
 * device info. Last, it prints every line that the UnityPlayer stub logged under its tag during
 * the run.
 */
package com.pelmelix.android;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the Unity host at the game's start: launches the activity from a push that carries a deep
 * link, makes the game's start calls, and prints what the game would receive. Run it with
 * mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void start() {
        // ACTION_VIEW with a data uri makes the activity see a deep-link launch, and the two
        // extras below travel in the same intent.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("zombieland://reward?id=42"));
        launch.putExtra("campaign", "winter");
        launch.putExtra("lp_message_id", "5021");
        PelmeLixUnityActivity activity = Robolectric.buildActivity(PelmeLixUnityActivity.class, launch).setup().get();

        UnitySupport.setUnityIsReady();
        UnitySupport.setSdkObjectReady();
        // One anonymous callback serves both the in-app subscription and the inbox retrieval, and
        // each method only prints what it gets.
        LeanplumMessageCallback callback = new LeanplumMessageCallback() {
            @Override
            public void onMessageReceived(String messageId, String messageBody, String recipientUserId, long deliveryTimestampInSeconds) {
                System.out.println("In-app message " + messageId + ": " + messageBody);
            }

            @Override
            public void createInboxMessage(String messageId, String data, String title, String subTitle, long deliveryTimestampInSeconds, String imageUrl, String imageFilePath, boolean read, String actionData) {
                System.out.println("Inbox message " + messageId + ": " + title);
            }
        };
        PelmeLixUnityActivity.subscribeToAppMessages(callback);
        TpInboxWrapper.subscribeToInboxChanges();
        TpInboxWrapper.retrieveInboxMessages(callback);
        System.out.println("Device info: " + NativeAppInfo.getCompleteDeviceInfo(activity));

        // Every UnitySendMessage call in the run shows up here, because the stub logs each one as
        // "object.method: message" under this tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("UnitySendMessage " + item.msg);
        }
    }
}
