/*
 * Tests how the app handles push messages and device tokens under Robolectric. The push and
 * newToken helpers start the app's services with intents shaped like the push service's
 * deliveries. Each test then reads either the one posted notification or the device tokens and
 * interests held by the test server. The tap tests open the notification's saved intent and then
 * each activity started after it, in order, and check where the port code ends up. The token test
 * relies on order: a token issued before login appears on the server after login, and a later
 * token replaces it at the next automatic login.
 */
package dk.alririo.weathernews.portapp.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import dk.alririo.weathernews.portapp.AppTestBase;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.activities.ForecastActivity;
import dk.alririo.weathernews.portapp.activities.LoginActivity;
import dk.alririo.weathernews.portapp.activities.MainActivity;
import dk.alririo.weathernews.portapp.activities.SyncAfterLoginActivity;
import dk.alririo.weathernews.portapp.activities.SyncAfterLoginActivityTest;
import dk.alririo.weathernews.portapp.notifications.activities.NotificationWithSyncHandlerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AppTestBase supplies the open, nextStarted and idleUntil helpers and the server field that the
 * token test reads.
 */
public class PushMessageTest extends AppTestBase {

    /** Delivers a push message with the given data to the app, as the push service does, and returns the notification posted. */
    private static Notification push(String... data) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        // data alternates key then value, so it needs an even length; ("payload", "X", "portCode",
        // "DKCPH") gives two String extras, and an odd length throws on the last key.
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        // create() and then startCommand(0, 1) run the service's onCreate and then onStartCommand
        // with flags 0 and start id 1.
        Robolectric.buildService(FCMMessageReceiverService.class, message).create().startCommand(0, 1);
        // Robolectric's NotificationManager shadow lists every notification posted so far, so
        // exactly one must exist per call; a test that pushes twice would have to allow for the
        // first.
        List<Notification> posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    /** Issues the device a new push token, as the push service does. */
    private static void newToken(String token) {
        // The action and the "token" extra are the ones the push service uses to hand over a new
        // token.
        Robolectric.buildService(TokenService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT").putExtra("token", token)).create().startCommand(0, 1);
    }

    @Test
    public void aMessageWithAPortCodePostsANotificationTitledWithThePayload() throws Exception {
        Notification notification = push("payload", "Gale warning for Copenhagen", "portCode", "DKCPH");
        assertEquals("Gale warning for Copenhagen", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void aMessageWithoutAPortCodePostsAPlainNotification() throws Exception {
        Notification notification = push("payload", "Service notice");
        // Without a port code, the title is the app name and the payload moves into the text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Service notice", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A null contentIntent means tapping the notification starts nothing.
        assertNull(notification.contentIntent);
    }

    @Test
    public void tappingTheNotificationWhileLoggedInOpensThePortsForecastOverTheMainMenu() throws Exception {
        SyncAfterLoginActivityTest.logIn();
        // Opening the MainActivity started after logIn puts the app in the running, logged-in
        // state this test needs before the message arrives.
        open(nextStarted(MainActivity.class));
        Notification notification = push("payload", "Gale warning for Rotterdam", "portCode", "NLRTM");

        // getSavedIntent gives the intent the notification's PendingIntent holds; opening it plays
        // the tap.
        open(shadowOf(notification.contentIntent).getSavedIntent());
        open(nextStarted(NotificationWithSyncHandlerActivity.class));
        // the started activities are taken from the top: the forecast, then the main menu below it
        Intent forecast = nextStarted(ForecastActivity.class);
        assertEquals("NLRTM", forecast.getStringExtra(ForecastActivity.PORT_CODE));
        // The default of -1 makes a missing STARTED_FROM extra fail the assertion instead of
        // matching.
        assertEquals(ForecastActivity.STARTED_FROM_NOTIFICATION, forecast.getIntExtra(ForecastActivity.STARTED_FROM, -1));
        nextStarted(MainActivity.class);
    }

    @Test
    public void tappingTheNotificationWithTheAppNotRunningGoesThroughLoginToTheForecast() throws Exception {
        // Nothing is logged in or opened first, so the message arrives with the app not running.
        Notification notification = push("payload", "Gale warning for Singapore", "portCode", "SGSIN");

        open(shadowOf(notification.contentIntent).getSavedIntent());
        // With no session the tap leads to LoginActivity; logIn gets that opened activity and
        // completes the login through it.
        SyncAfterLoginActivityTest.logIn(open(nextStarted(LoginActivity.class)));
        open(nextStarted(NotificationWithSyncHandlerActivity.class));
        assertEquals("SGSIN", nextStarted(ForecastActivity.class).getStringExtra(ForecastActivity.PORT_CODE));
        nextStarted(MainActivity.class);
    }

    @Test
    public void aNewTokenIsRegisteredAfterLoginAndTheTokenItReplacesDeregistered() throws Exception {
        // Issued before any login; the wait below shows it reaches the server once the login is
        // done.
        newToken("token-1");
        SyncAfterLoginActivityTest.logIn();
        nextStarted(MainActivity.class);
        // The server maps each token to a user name; idleUntil waits until token-1 maps to
        // captain.
        idleUntil(() -> "captain".equals(server.getDeviceTokens().get("token-1")));
        // registered with the user's interest
        assertTrue(server.getDeviceInterests().get("token-1").contains("\"captain\""));

        newToken("token-2");
        // the next login is the automatic one with the stored user
        open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // Opening the SyncAfterLoginActivity that the automatic login starts completes that login.
        open(nextStarted(SyncAfterLoginActivity.class));
        // Both conditions are waited on together, so the new token must be registered and the
        // replaced one removed within the same login.
        idleUntil(() -> "captain".equals(server.getDeviceTokens().get("token-2")) && !server.getDeviceTokens().containsKey("token-1"));
    }
}
