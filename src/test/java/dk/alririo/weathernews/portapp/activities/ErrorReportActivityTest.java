/*
 * Tests the feedback screen on its own, built directly with Robolectric and without a server.
 * Sending returns RESULT_OK with the typed text in the "feedback" extra, and the left button
 * cancels and finishes the screen.
 */
package dk.alririo.weathernews.portapp.activities;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dk.alririo.weathernews.portapp.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportActivityTest {

    /** Types the text and sends it, as the user does on the screen its caller started for a result. */
    private static Activity send(String text) {
        // Built without a caller, so the result is read from the shadow instead of being delivered
        // to another activity.
        Activity report = Robolectric.buildActivity(ErrorReportActivity.class).setup().get();
        ((EditText) report.findViewById(R.id.feedbackEditText)).setText(text);
        report.findViewById(R.id.sendFeedback).performClick();
        return report;
    }

    @Test
    public void theTypedFeedbackComesBackAndTheLeftButtonCancels() {
        Activity report = send("The map froze");
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        assertEquals("The map froze", shadowOf(report).getResultIntent().getStringExtra("feedback"));
        // An empty text is still sent, and comes back as an empty string rather than as a missing
        // extra.
        assertEquals("", shadowOf(send("")).getResultIntent().getStringExtra("feedback"));

        Activity cancelled = Robolectric.buildActivity(ErrorReportActivity.class).setup().get();
        cancelled.findViewById(R.id.leftButton).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertEquals(true, cancelled.isFinishing());
    }
}
