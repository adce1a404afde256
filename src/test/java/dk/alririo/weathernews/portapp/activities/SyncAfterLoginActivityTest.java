/*
 * Tests the step after login in which the catalog is synced and the main menu opens, along with
 * the catalog services that step uses. The two logIn helpers are public and other tests reuse
 * them: one marks the terms of use as done, then fills and submits an open login screen; the other
 * opens the login screen itself and returns the sync screen started from it. Checks read the local
 * catalog for the port-list tag, count the menu tiles and inspect shown dialogs and toasts.
 */
package dk.alririo.weathernews.portapp.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.HandlerThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dk.alririo.bmp.bicatalog.database.BICatalogDbManager;
import dk.alririo.bmp.bicatalog.services.DownloadMediaService;
import dk.alririo.bmp.bicatalog.services.PartialSyncDatabaseService;
import dk.alririo.bmp.bicatalog.services.UploadMediaService;
import dk.alririo.weathernews.portapp.AppTestBase;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.preferences.UserPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SyncAfterLoginActivityTest extends AppTestBase {

    /** Logs the user in on the login screen, the terms of use accepted earlier. */
    public static void logIn(Activity login) throws Exception {
        // With the terms marked done, the login does not start the terms screen, so the next
        // started activity is the sync screen.
        UserPreferences.getInstance().termsOfUseDone(login);
        idle();
        ((EditText) login.findViewById(R.id.text1)).setText("captain");
        ((EditText) login.findViewById(R.id.text2)).setText("harbour1");
        ((EditText) login.findViewById(R.id.text3)).setText("captain@example.com");
        login.findViewById(R.id.button1).performClick();
    }

    /** Logs in from the login screen and opens the sync screen it goes on to. */
    public static Activity logIn() throws Exception {
        logIn(open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)));
        return open(nextStarted(SyncAfterLoginActivity.class));
    }

    /**
     * Counts the PORTAPP_PORT_LIST tags; a count of 1 after syncing means the tag was stored once,
     * not duplicated.
     */
    private static long portListTags() {
        return BICatalogDbManager.getInstance().getBITagModelDao().queryForEq("element_key", "PORTAPP_PORT_LIST").size();
    }

    @Test
    public void afterLoginTheCatalogIsSyncedAndTheMainMenuOpens() throws Exception {
        Activity sync = logIn();
        // The progress bar shows while the sync screen works, before the menu is started.
        assertEquals(View.VISIBLE, sync.findViewById(R.id.progressBar).getVisibility());

        Activity menu = open(nextStarted(MainActivity.class));
        // Exactly one port-list tag must exist once the menu has been reached.
        assertEquals(1, portListTags());
        idle();
        // The grid holds four tiles; the other tests click positions 0, 2 and 3 for ports, storms
        // and the world view.
        assertEquals(4, ((ListView) menu.findViewById(R.id.grid)).getAdapter().getCount());
        assertEquals("Version 1.1(32)", ((TextView) menu.findViewById(R.id.appVersionTextField)).getText().toString());
        // the whole-catalog sync ended without a sync error: the only dialog was the wait dialog
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(dialog instanceof ProgressDialog);
        }
    }

    @Test
    public void withTheServerDownAfterAnEarlierSyncTheMenuOpensWithTheDataItHas() throws Exception {
        logIn();
        nextStarted(MainActivity.class);
        server.stop();
        server = null;

        // With the server stopped, reopening the sync screen must show an alert; its negative
        // button goes on to the menu, where the catalog from the earlier sync still holds one
        // port-list tag.
        open(new Intent(RuntimeEnvironment.getApplication(), SyncAfterLoginActivity.class));
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        nextStarted(MainActivity.class);
        assertEquals(1, portListTags());
    }

    @Test
    public void theSyncServiceEndsItsWorkerThreadWhenDestroyed() throws Exception {
        // The service is created with no start command; once destroyed, its worker HandlerThread
        // must end within five seconds.
        ServiceController<PartialSyncDatabaseService> service = Robolectric.buildService(PartialSyncDatabaseService.class).create();
        HandlerThread worker = service.get().getWorkerThread();
        service.destroy();
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void mediaServicesKeepTheMainThreadPriority() throws Exception {
        // startCommand runs each media service's command handling on this thread, whose priority
        // must be unchanged afterwards.
        int priority = Thread.currentThread().getPriority();
        Robolectric.buildService(UploadMediaService.class, new Intent()).create().startCommand(0, 1);
        Robolectric.buildService(DownloadMediaService.class, new Intent()).create().startCommand(0, 1);
        assertEquals(priority, Thread.currentThread().getPriority());
    }

    @Test
    public void backTwiceLeavesTheApp() throws Exception {
        logIn();
        Activity menu = open(nextStarted(MainActivity.class));

        // The first back press only shows the press-again toast and keeps the menu; the second one
        // finishes it.
        menu.onBackPressed();
        assertEquals(menu.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }
}
