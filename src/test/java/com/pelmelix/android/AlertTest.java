/*
 * Exercises UnitySupport.showAlert, which parses a JSON spec of title, message and two button
 * labels and shows an AlertDialog on the activity. Each button click closes the dialog and sends
 * "positive" or "negative" to Unity under TPAlertCallback. When both labels are empty, only a
 * "Dismiss" button is shown and clicking it sends nothing. A spec that lacks a label key shows no
 * dialog at all.
 */
package com.pelmelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertTest {
    private final PelmeLixUnityActivity activity =
            Robolectric.buildActivity(PelmeLixUnityActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();

    private AlertDialog show(String pos, String neg) {
        // The labels are spliced into the JSON text as they are, so they must not contain quotes
        // or backslashes.
        UnitySupport.showAlert(activity, "{\"title\":\"Rate us\",\"message\":\"Enjoying it?\","
                + "\"pos_btn_label\":\"" + pos + "\",\"neg_btn_label\":\"" + neg + "\"}");
        // This is the most recent dialog Robolectric tracked, or null when none was shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // The click handler's work is posted to the main looper, so idling runs it before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonsSendPositiveAndNegative() {
        AlertDialog dialog = show("Yes", "No");
        assertTrue(dialog.isShowing());
        assertEquals("Rate us", shadowOf(dialog).getTitle());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());

        click(show("Yes", "No"), DialogInterface.BUTTON_NEGATIVE);
        // Messages keep click order across the two separate dialogs.
        assertEquals(Arrays.asList("positive", "negative"), UnityMessages.sent("TPAlertCallback"));
    }

    @Test
    public void emptyLabelsGiveASilentDismiss() {
        AlertDialog dialog = show("", "");
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // With both labels empty the negative button is hidden and the positive one is relabelled
        // "Dismiss".
        assertEquals("Dismiss", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertTrue(UnityMessages.sent("TPAlertCallback").isEmpty());
    }

    @Test
    public void missingKeyShowsNothing() {
        UnitySupport.showAlert(activity, "{\"title\":\"Rate us\",\"message\":\"Enjoying it?\",\"pos_btn_label\":\"Yes\"}");
        // Only neg_btn_label is absent, and that alone is enough to show no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
