package dk.alririo.weathernews.portapp;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import dk.alririo.bmp.bicatalog.services.AbstractBindService;
import dk.alririo.bmp.bicatalog.services.PartialSyncDatabaseService;
import dk.alririo.bmp.bicore.httpclient.BIHttpClient;
import dk.alririo.weathernews.portapp.activities.LoginActivity;
import dk.alririo.weathernews.portapp.activities.MainActivity;
import dk.alririo.weathernews.portapp.activities.SyncAfterLoginActivity;
import dk.alririo.weathernews.portapp.activities.SyncAfterLoginActivityTest;
import dk.alririo.weathernews.portapp.utils.WebserviceUtils;
import portserver.PortServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the app's tests: the stand-in server, the start from the launcher, and waiting
 * for the screens the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected PortServer server;

    @Before
    public void startServer() throws Exception {
        // A new server for every test; stopServer below stops it again.
        server = PortServer.start(PortServer.DEFAULT_PORT);
        // Each test is a new process on Android: the HTTP client of an earlier test's application goes.
        Field client = BIHttpClient.class.getDeclaredField("mInstance");
        client.setAccessible(true);
        client.set(null, null);
        // ... and so does the time of its port list fetch.
        Field lastSyncTime = WebserviceUtils.class.getDeclaredField("lastSyncTime");
        lastSyncTime.setAccessible(true);
        lastSyncTime.set(null, 0L);
        // Android creates the service the sync screens bind to; Robolectric needs its binder handed over.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PartialSyncDatabaseService.class),
                Robolectric.buildService(PartialSyncDatabaseService.class).create().get().onBind(null));
    }

    @After
    public void stopServer() {
        // Null when a test has already stopped the server itself and cleared the field.
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
    public static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity gives null when the package declares no MAIN/LAUNCHER activity, and the
        // next line then throws.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        // setClassName makes the intent explicit, because open() reads the class from its
        // component.
        return open(intent.setClassName(app, launcher.activityInfo.name));
    }

    /** Creates, starts and resumes the activity the intent names. */
    public static Activity open(Intent intent) throws Exception {
        // Needs an explicit component: for an implicit intent getComponent() is null and this line
        // throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in and opens the menu, leaving no sync screen behind that would hear later syncs. */
    public static Activity openMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncAfterLoginActivityTest.logIn(open(new Intent(app, LoginActivity.class)));
        // The sync screen has to run so that it starts the menu. It is kept as a controller so it
        // can be destroyed below.
        ActivityController<SyncAfterLoginActivity> sync = Robolectric.buildActivity(SyncAfterLoginActivity.class, nextStarted(SyncAfterLoginActivity.class)).setup();
        Activity menu = open(nextStarted(MainActivity.class));
        // Android does not call onServiceDisconnected on unbinding
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        sync.pause().stop().destroy();
        idle();
        return menu;
    }

    /** Hands the sync the app started to the running sync service, as Android delivers a start command. */
    public static void deliverStartedSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        // getNextStartedService takes intents off the queue, so services started before the sync
        // are dropped here.
        idleUntil(() -> {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (intent.hasExtra("partial_sync_key")) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        final IBinder[] binder = new IBinder[1];
        app.bindService(new Intent(app, PartialSyncDatabaseService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection is delivered while the main looper idles, not during bindService itself.
        idleUntil(() -> binder[0] != null);
        ((Service) ((AbstractBindService.LocalBinder) binder[0]).getService()).onStartCommand(started[0], 0, 1);
    }

    /** Runs what is due on the main thread and gives background work a moment. */
    public static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // idle() alone runs only the main looper. The sleep lets work on other threads move on.
        Thread.sleep(20);
    }

    /** Idles until the condition holds, for at most 20 seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // A limit of 20000 ms, i.e. 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            // The condition is checked before the first idle, so one that already holds returns
            // without idling.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    /** Waits for the next activity the app starts, checks it is the expected one, and returns its intent. */
    public static Intent nextStarted(Class<? extends Activity> expected) throws Exception {
        final Intent[] started = new Intent[1];
        // Each call takes the next started activity off the queue. An unexpected one fails the
        // assert below rather than being skipped.
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }
}
