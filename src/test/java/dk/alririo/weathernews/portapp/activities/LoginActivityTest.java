/*
 * Drives the login screen against the server held by AppTestBase. Each test launches the app,
 * opens the login activity it starts, fills the three fields and clicks the login button, then
 * checks the next started activity or the latest alert dialog. logInFirstTime is the shared
 * first-run path: correct credentials, then the terms-of-use screen is accepted and its OK result
 * is handed back to the login activity, after which the sync screen must be started. Later tests
 * build on the stored user that this path leaves behind, for automatic login on the next start,
 * offline login and the expired-session return.
 */
package dk.alririo.weathernews.portapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import dk.alririo.customauth.models.ValidatedUserModel;
import dk.alririo.customauth.preferences.BIAuthenticationUserPreferences;
import dk.alririo.weathernews.portapp.AppTestBase;
import dk.alririo.weathernews.portapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void knownUserLogsInAcceptsTermsAndGoesOn() throws Exception {
        // The whole first-run path runs with its own assertions before plain preferences are
        // searched for the password text.
        logInFirstTime();
        // The stored password, which the next start logs in with, is kept only in the encrypted store.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("biathentication_user_preferences",
                Context.MODE_PRIVATE).getAll().toString().contains("harbour1"));
    }

    @Test
    public void wrongPasswordShowsError() throws Exception {
        // Same username and email as the successful login but another password, so the dialog must
        // carry the general login-failed text.
        logIn(toLogin(), "captain", "wrong", "captain@example.com");
        assertError(R.string.login_failed_message);
    }

    @Test
    public void emptyFieldShowsItsMessage() throws Exception {
        // An empty password must bring up the field's own required message; assertError matches
        // the exact text, so a generic failure dialog would not pass.
        logIn(toLogin(), "captain", "", "captain@example.com");
        assertError(R.string.password_required_message);
    }

    @Test
    public void forgotPasswordMailsSupport() throws Exception {
        Activity login = toLogin();
        // button2 must start a chooser whose Intent.EXTRA_INTENT holds the mail intent.
        login.findViewById(R.id.button2).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Only the first recipient is compared with the support address resource.
        assertEquals(login.getString(R.string.support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Back from the mail app the login screen stays.
        shadowOf(login).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());
    }

    @Test
    public void secondStartLogsInAutomatically() throws Exception {
        logInFirstTime();
        // The stored user from the first run lets a fresh launch go straight on to the sync
        // screen, with no field input.
        toLogin();
        nextStarted(SyncAfterLoginActivity.class);
    }

    @Test
    public void aWrongPasswordLeavesTheStoredUserForTheNextStart() throws Exception {
        logInFirstTime();
        // back at the login screen without automatic login, the password is mistyped
        Activity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra(LoginActivity.AUTOMATICALLY_LOGIN_KEY, false));
        // Lets the opened screen settle before the fields are filled.
        idle();
        logIn(login, "captain", "wrong", "captain@example.com");
        assertError(R.string.login_failed_message);
        // The relaunch still logs in on its own, so the failed manual attempt did not clear the
        // stored credentials.
        toLogin();
        nextStarted(SyncAfterLoginActivity.class);
    }

    @Test
    public void aRefusedAutomaticLoginShowsTheFields() throws Exception {
        logInFirstTime();
        // the stored password no longer holds on the server
        ValidatedUserModel stored = BIAuthenticationUserPreferences.getInstance().getValidatedUserModel(RuntimeEnvironment.getApplication());
        // A password the server does not accept is written back to the stored user, so the next
        // automatic login is refused.
        stored.setPassword("harbour0");
        BIAuthenticationUserPreferences.getInstance().setValidatedUser(RuntimeEnvironment.getApplication(), stored);
        Activity login = toLogin();
        // The refusal shows the login-failed dialog, and the login container becomes visible so
        // the user can type again.
        assertError(R.string.login_failed_message);
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginContainer).getVisibility());
    }

    @Test
    public void storedUserLogsInOfflineWhenServerIsDown() throws Exception {
        logInFirstTime();
        // The server is stopped and the shadow connectivity manager reports no active network, so
        // the launch screen takes its no-internet branch.
        server.stop();
        server = null;
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppCompatActivity launch = (AppCompatActivity) launch();
        // The dialog is found by its fragment tag; its offline-mode button must lead to the login
        // screen, which then logs the stored user in with no server.
        DialogFragment noInternet = (DialogFragment) launch.getSupportFragmentManager().findFragmentByTag("NO_INTERNET");
        noInternet.getDialog().findViewById(R.id.offlineModeButton).performClick();
        open(nextStarted(LoginActivity.class));
        nextStarted(SyncAfterLoginActivity.class);
    }

    @Test
    public void expiredSessionGoesBackToLogin() throws Exception {
        // logInFirstTime returns the sync intent without opening it, so the server's sessions can
        // be dropped before that screen runs.
        Intent sync = logInFirstTime();
        server.dropSessions();
        open(sync);
        Intent login = nextStarted(LoginActivity.class);
        // The default of true makes a missing extra fail, so the intent must carry
        // AUTOMATICALLY_LOGIN_KEY set to false.
        assertFalse(login.getBooleanExtra(LoginActivity.AUTOMATICALLY_LOGIN_KEY, true));
    }

    /** Starts the app and opens the login screen it goes to. */
    private static Activity toLogin() throws Exception {
        launch();
        Activity login = open(nextStarted(LoginActivity.class));
        // Idling after the open lets any automatic login run, so callers can check the next
        // started activity straight away.
        idle();
        return login;
    }

    /**
     * Puts the username, password and email into text1, text2 and text3 in that order, clicks
     * button1 and idles so the reply and any dialog are handled before the caller checks.
     */
    private static void logIn(Activity login, String username, String password, String email) throws Exception {
        ((EditText) login.findViewById(R.id.text1)).setText(username);
        ((EditText) login.findViewById(R.id.text2)).setText(password);
        ((EditText) login.findViewById(R.id.text3)).setText(email);
        login.findViewById(R.id.button1).performClick();
        idle();
    }

    /** A known user logs in, accepts the terms of use and goes on; returns the next screen's intent. */
    private static Intent logInFirstTime() throws Exception {
        Activity login = toLogin();
        logIn(login, "captain", "harbour1", "captain@example.com");
        Intent termsIntent = nextStarted(TermsOfUseActivity.class);
        // The terms screen is opened from the intent that the login started, and accepting must
        // finish it with RESULT_OK.
        Activity terms = open(termsIntent);
        terms.findViewById(R.id.acceptButton).performClick();
        assertTrue(terms.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        // The finished screen's result is handed to the login activity through receiveResult; only
        // after that is the sync screen expected.
        shadowOf(login).receiveResult(termsIntent, Activity.RESULT_OK, null);
        return nextStarted(SyncAfterLoginActivity.class);
    }

    /**
     * Waits until the latest alert dialog is showing with exactly this string resource as its
     * message; only the latest dialog is checked, so an earlier dialog with another message does
     * not satisfy it.
     */
    private static void assertError(int message) throws Exception {
        final String expected = RuntimeEnvironment.getApplication().getString(message);
        idleUntil(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && expected.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
    }
}
