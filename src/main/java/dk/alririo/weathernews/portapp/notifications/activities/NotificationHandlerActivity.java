/*
 * Routes a notification launch. It shows the splash layout with a spinner, reads an optional
 * serializable payload under "DATA_KEY", and forwards it. With no payload it goes to
 * ClientUpdateActivity. With a payload it asks ApplicationController which activities are active
 * and stopped, then sends the payload either through LoginActivity or straight to
 * NotificationWithSyncHandlerActivity. Every path starts the next screen with animations off and
 * then calls finish().
 */
package dk.alririo.weathernews.portapp.notifications.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import dk.alririo.weathernews.portapp.ApplicationController;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.activities.AbstractActivity;
import dk.alririo.weathernews.portapp.activities.ClientUpdateActivity;
import dk.alririo.weathernews.portapp.activities.LoginActivity;

import java.io.Serializable;

/**
 * This activity is responsible for handling the notification
 */
public class NotificationHandlerActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.splash_screen_layout);
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

        Serializable data = null;
        Bundle bundle = getIntent().getExtras();
        // The containsKey check keeps a missing extra out of getSerializable. A key that is
        // present but mapped to null still leads to the default path.
        if (bundle != null && bundle.containsKey("DATA_KEY")) {
            data = bundle.getSerializable("DATA_KEY");
        }

        if (data == null) {
            continueWithDefaultNotification();
        } else {
            continueWithNotification(data);
        }
    }

    public void continueWithDefaultNotification() {
        Intent main = new Intent(getBaseContext(), ClientUpdateActivity.class);
        // CLEAR_TOP with SINGLE_TOP means that if a ClientUpdateActivity is already in the task,
        // the activities above it are removed and that instance receives the intent instead of a
        // new one being created.
        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(main);
        // overridePendingTransition(0, 0) must come straight after startActivity to turn off the
        // switch animation.
        overridePendingTransition(0, 0);
        finish();
    }

    public void continueWithNotification(Serializable notificationData) {

        Activity stopped = ApplicationController.getInstance().getCurrentStoppedActivity();

        Activity active = ApplicationController.getInstance().getCurrentActiveActivity();

        // This starts as true only when the app has neither an active nor a stopped activity.
        boolean needsLogin = (active == null && stopped == null);

        if (active != null && (active instanceof ClientUpdateActivity || active instanceof LoginActivity || active instanceof NotificationTestActivity)) {
            needsLogin = true;
        }

        // A null stopped activity forces login on its own. For example, active MainActivity with
        // stopped null still gives needsLogin true. A normal screen that is stopped, with a normal
        // screen or nothing active, gives false.
        if (stopped == null || stopped instanceof ClientUpdateActivity || stopped instanceof LoginActivity || stopped instanceof NotificationTestActivity) {
            needsLogin = true;
        }

        if (needsLogin) {
            Intent main = new Intent(getBaseContext(), LoginActivity.class);
            // The login path carries the payload under "NOTIFICATION_DATA_KEY", not the "DATA_KEY"
            // that the sync handler reads.
            main.putExtra("NOTIFICATION_DATA_KEY", notificationData);
            startActivity(main);
            overridePendingTransition(0, 0);
            finish();

        } else {
            Intent main = new Intent(getBaseContext(), NotificationWithSyncHandlerActivity.class);
            main.putExtra("DATA_KEY", notificationData);
            startActivity(main);
            overridePendingTransition(0, 0);
            finish();
        }
    }
}
