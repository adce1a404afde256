/*
 * Simulates a notification tap by sending a hard-coded PortNotification with port code "COP" to
 * NotificationHandlerActivity through a TaskStackBuilder. It sets no layout and never finishes
 * itself.
 */
package dk.alririo.weathernews.portapp.notifications.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;

import dk.alririo.weathernews.portapp.notifications.model.PortNotification;

public class NotificationTestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        PortNotification data = new PortNotification();
        data.portCode = "COP";

        Intent intent = new Intent(this, NotificationHandlerActivity.class);
        // The payload goes under "DATA_KEY", the key NotificationHandlerActivity reads.
        intent.putExtra("DATA_KEY", data);
        TaskStackBuilder builder = TaskStackBuilder.create(this);
        builder.addNextIntent(intent);
        builder.startActivities();

    }
}
