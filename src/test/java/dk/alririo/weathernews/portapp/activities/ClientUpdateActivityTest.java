/*
 * Tests the version check that the launcher screen runs against the PortServer before login. With
 * no version set it goes on to login. A required version shows an update-required dialog whose
 * negative button finishes the screen and starts nothing. A recommended version shows a dialog
 * whose negative button continues to login. An unreachable server also leads to login. Each test
 * relies on AppTestBase having started the server first.
 */
package dk.alririo.weathernews.portapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import dk.alririo.weathernews.portapp.AppTestBase;
import dk.alririo.weathernews.portapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClientUpdateActivityTest extends AppTestBase {

    @Test
    public void launchShowsLoginAfterVersionCheck() throws Exception {
        launch();
        Activity login = open(nextStarted(LoginActivity.class));
        assertTrue(login.findViewById(R.id.button1).isShown());
    }

    @Test
    @Config(qualifiers = "fa") // a device language with its own digits
    public void requiredVersionShowsUpdateRequiredAndCloseLeaves() throws Exception {
        server.setRequiredVersion("9.0");
        Activity launch = launch();
        AlertDialog dialog = updateDialog(R.string.update_required_title);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(launch.isFinishing());
        // Closing from the required-update dialog must leave the app without starting any other
        // screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void recommendedVersionOffersToContinueToLogin() throws Exception {
        server.setRecommendedVersion("9.0");
        launch();
        updateDialog(R.string.alert_title_client_update_feature_update_recommended)
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        nextStarted(LoginActivity.class);
    }

    @Test
    public void serverDownGoesOnToLogin() throws Exception {
        server.stop();
        // Cleared so AppTestBase's stopServer skips the server already stopped here.
        server = null;
        launch();
        nextStarted(LoginActivity.class);
    }

    private static AlertDialog updateDialog(final int title) throws Exception {
        // The dialog appears only after the check's request has been answered, so the test polls
        // instead of reading it at once.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title is what tells the required and recommended dialogs apart.
        assertEquals(RuntimeEnvironment.getApplication().getString(title), shadowOf(dialog).getTitle().toString());
        return dialog;
    }
}
