/*
 * Splash screen that reads the "DATA_KEY" payload and, on an AsyncTask thread, asks
 * NotificationUtils for a TaskStackBuilder leading to the notification's target. If there is no
 * payload, or the builder comes back null, it starts a stack holding only MainActivity.
 * SyncRunnable holds the activity weakly, so queued background work does not keep it alive, and it
 * returns quietly if the activity has been collected. No path here calls finish().
 */
package dk.alririo.weathernews.portapp.notifications.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.View;

import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.activities.AbstractActivity;
import dk.alririo.weathernews.portapp.activities.MainActivity;
import dk.alririo.weathernews.portapp.notifications.NotificationUtils;
import dk.alririo.weathernews.portapp.notifications.model.PortNotification;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * This activity opens the notification target from a background task
 */
public class NotificationWithSyncHandlerActivity extends AbstractActivity {

    /**
     * Stays null unless onCreate finds it in the launch intent extras.
     */
    private Serializable notificationData;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.splash_screen_layout);
        Log.i("Notification", "NotificationWithSyncHandlerActivity.onCreate");
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("DATA_KEY")) {
            notificationData = bundle.getSerializable("DATA_KEY");
        }

        if (notificationData == null) {
            continueWithDefaultNotification();
        } else {
            // AsyncTask.execute queues the runnable on the shared serial executor, so it waits
            // behind any other AsyncTask work in the app.
            AsyncTask.execute(new SyncRunnable(this, notificationData));
        }
    }

    public void continueWithDefaultNotification() {
        Intent main = new Intent(getApplicationContext(), MainActivity.class);
        // The application context is used, so the stack is built and started independently of this
        // activity instance.
        TaskStackBuilder builder = TaskStackBuilder.create(getApplicationContext());
        builder.addNextIntent(main);
        builder.startActivities();

    }

    /**
     * Called from SyncRunnable on the background thread, not on the UI thread.
     */
    public void continueWithNotification(TaskStackBuilder builder) {
        builder.startActivities();
    }

    public static class SyncRunnable implements Runnable {

        /**
         * A weak reference lets the activity be garbage-collected while the task is still queued.
         */
        private WeakReference<NotificationWithSyncHandlerActivity> activityWeakReference;

        private Serializable notificationData;

        private int ideasFeatureId;

        public SyncRunnable(NotificationWithSyncHandlerActivity activity, Serializable data) {
            activityWeakReference = new WeakReference<>(activity);
            notificationData = data;
        }

        @Override
        public void run() {
            // Taking a strong local reference keeps the activity alive for the rest of run().
            NotificationWithSyncHandlerActivity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            if (notificationData instanceof PortNotification) {

                continueWithNotification(activity);
            } else {
                continueWithNotification(activity);
            }
        }


        private void continueWithNotification(NotificationWithSyncHandlerActivity activity) {
            // The builder is fetched with a second get() on the weak reference. Because run()
            // holds a strong reference throughout, this gives the same activity as the parameter.
            // A null result means NotificationUtils offered no target.
            TaskStackBuilder builder = NotificationUtils.getTaskStackBuilder(activityWeakReference.get(), notificationData);
            if (builder == null) {
                activity.continueWithDefaultNotification();
            } else {
                activity.continueWithNotification(builder);
            }
        }
    }
}
