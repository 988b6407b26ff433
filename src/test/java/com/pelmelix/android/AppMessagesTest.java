package com.pelmelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.leanplum.Leanplum;
import com.leanplum.models.MessageArchiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppMessagesTest {
    private final PelmeLixUnityActivity activity =
            Robolectric.buildActivity(PelmeLixUnityActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    /**
     * Each onMessageReceived call appends its four arguments in order, with the timestamp boxed as
     * a Long.
     */
    private final List<List<Object>> received = new ArrayList<>();

    private void subscribe() {
        // Every test subscribes first, so the listener is in place before any Leanplum event is
        // raised.
        PelmeLixUnityActivity.subscribeToAppMessages(new LeanplumMessageCallback() {
            @Override
            public void onMessageReceived(String messageId, String messageBody, String recipientUserId, long deliveryTimestampInSeconds) {
                received.add(Arrays.asList(messageId, messageBody, recipientUserId, deliveryTimestampInSeconds));
            }

            // Left empty because these tests deal only with shown messages, not with inbox
            // creation.
            @Override
            public void createInboxMessage(String messageId, String data, String title, String subTitle, long deliveryTimestampInSeconds, String imageUrl, String imageFilePath, boolean read, String actionData) {
            }
        });
    }

    @Test
    public void shownMessageReachesCallbackAndClosingIsSent() {
        subscribe();
        Leanplum.showMessage(new MessageArchiveData("m1", "Sale today", "player7", new Date(1700000000123L)));
        // 1700000000123 ms / 1000 truncates to 1700000000 s, which drops the 123 ms.
        assertEquals(Arrays.asList(Arrays.asList("m1", "Sale today", "player7", 1700000000L)), received);

        assertTrue(UnityMessages.sent("MessageClosed").isEmpty());
        Leanplum.closeMessage();
        assertTrue(UnityMessages.sent("MessageClosed").contains(""));
    }

    @Test
    public void nullFieldsBecomeEmptyAndMissingDateIsNow() {
        subscribe();
        // The readings taken before and after the call bound the now-based timestamp.
        long before = System.currentTimeMillis() / 1000;
        Leanplum.showMessage(new MessageArchiveData(null, null, null, null));

        assertEquals(Arrays.asList("", "", ""), received.get(0).subList(0, 3));
        long seconds = (Long) received.get(0).get(3);
        assertTrue(seconds >= before && seconds <= System.currentTimeMillis() / 1000);
    }

    @Test
    public void onlyOpenurlLinksAreOpenedDecoded() {
        subscribe();
        // Decoding turns %3A into ':', %2F into '/', %3F into '?' and %3D into '=', giving the URL
        // asserted below.
        assertTrue(Leanplum.followLink("openurl://https%3A%2F%2Fexample.com%2Fevent%3Fid%3D3"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/event?id=3", started.getDataString());

        // A plain https link is refused: the call returns false and no intent is started.
        assertFalse(Leanplum.followLink("https://example.com/event"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void linkNoAppCanOpenIsNotTaken() {
        subscribe();
        // checkActivities(true) makes Robolectric fail intents that no activity resolves, so the
        // decoded nosuchapp link has no handler.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(Leanplum.followLink("openurl://nosuchapp%3A%2F%2Fopen"));
    }
}
