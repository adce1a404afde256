/*
 * Turns notification data into a back stack that opens the forecast screen for a port on top of
 * the main screen.
 */
package dk.alririo.weathernews.portapp.notifications;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.TaskStackBuilder;

import dk.alririo.weathernews.portapp.activities.ForecastActivity;
import dk.alririo.weathernews.portapp.activities.MainActivity;
import dk.alririo.weathernews.portapp.notifications.model.PortNotification;

import java.io.Serializable;

public class NotificationUtils {

    public static TaskStackBuilder getTaskStackBuilder(Context context,
                                                       @Nullable Serializable data) {
        TaskStackBuilder builder = null;
        // Only PortNotification data gets a stack; null or any other type returns null, which
        // callers must handle.
        if (data != null && data instanceof PortNotification)
            builder = getNotificationTaskStackBuilder(context, (PortNotification) data);
        return builder;
    }

    @Nullable
    public static TaskStackBuilder getNotificationTaskStackBuilder(Context context,
                                                                   PortNotification data) {
        Intent startIntent = new Intent(context, MainActivity.class);
        // A unique action from the current time keeps this intent from matching an earlier one,
        // since Intent.filterEquals compares the action but ignores extras.
        startIntent.setAction(Long.toString(System.currentTimeMillis()));

        Intent fcIntent = new Intent(context, ForecastActivity.class);
        fcIntent.putExtra(ForecastActivity.STARTED_FROM, ForecastActivity.STARTED_FROM_NOTIFICATION);
        // The port code from the notification tells ForecastActivity which port to show.
        fcIntent.putExtra(ForecastActivity.PORT_CODE, data.portCode);
        fcIntent.setAction(Long.toString(System.currentTimeMillis()));

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Intents are added bottom first: MainActivity sits under ForecastActivity, so Back from
        // the forecast returns to the main screen.
        stackBuilder.addNextIntent(startIntent);
        stackBuilder.addNextIntent(fcIntent);

        return stackBuilder;
    }


}
