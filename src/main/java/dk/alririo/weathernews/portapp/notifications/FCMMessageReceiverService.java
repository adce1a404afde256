package dk.alririo.weathernews.portapp.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.notifications.activities.NotificationHandlerActivity;
import dk.alririo.weathernews.portapp.notifications.model.PortNotification;

import java.io.Serializable;

/**
 * Service to handle notification from FCM library.
 * This will process the notification based on the reason
 */
public class FCMMessageReceiverService extends FirebaseMessagingService {

    /**
     * Log tag for this service.
     */
    private static final String TAG = "NotificationService";
    /**
     * Every pending intent shares this request code, so the Intent action, not the code, keeps
     * each one distinct.
     */
    private static final int REQ_CODE = 64;
    private final String PAYLOAD_KEY = "payload";

    private final String PORT_CODE_KEY = "portCode";

    public FCMMessageReceiverService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages are only shown when a RemoteMessage is present.
        if (remoteMessage != null) {
            sendNotification(remoteMessage);
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageData FCM message body received.
     */
    private void sendNotification(RemoteMessage messageData) {
        // Truncating the millisecond clock to int gives a mostly distinct id per notification, so
        // a new one rarely replaces an earlier one; the value can be negative.
        int notificationId = (int) System.currentTimeMillis();
        if (messageData == null || messageData.getData() == null) {
            //Plain notification to be presented
            createDefaultNotification(messageData, notificationId);
        } else {
            // Both keys must be present to open the forecast screen; with only one, the message
            // falls back to a plain notification.
            if (messageData.getData().containsKey(PAYLOAD_KEY) &&
                    messageData.getData().containsKey(PORT_CODE_KEY)) {
                createPortNotification(messageData, notificationId);
            } else {
                createDefaultNotification(messageData, notificationId);
            }
        }
    }

    /**
     * Function to create a notification for port Data
     *
     * @param messageData message data received from firebase
     */
    private void createPortNotification(RemoteMessage messageData, int notificationId) {
        // This Gson instance is never used here.
        Gson gson = new Gson();
        PortNotification portNotification = new PortNotification();
        portNotification.portCode = messageData.getData().get(PORT_CODE_KEY);
        // The PortNotification is stored in the Intent as a Serializable extra and read back by
        // NotificationHandlerActivity.
        PendingIntent intent = buildNotificationHandlerIntent(
                this, portNotification);
        // Without an intent nothing is posted.
        if (intent == null) {
            Log.d(TAG, "Failed to post notification");
            return;
        }
        postNotification(notificationId,
                messageData.getData().get(PAYLOAD_KEY),
                intent);
    }

    /**
     * Function to create and post a notification with just the simple message.
     *
     * @param messageData    data received from Firebase
     * @param notificationId id of notification to be displayed
     */
    private void createDefaultNotification(@Nullable RemoteMessage messageData, int notificationId) {
        NotificationCompat.Builder builder = getDefaultNotificationBuilder();
        // Shows an empty body when there is no message, and null when the payload key is missing.
        String data = messageData == null ? "" : messageData.getData().get(PAYLOAD_KEY);
        // The title is the app name; the payload text goes in the body.
        NotificationCompat.Builder notificationBuilder = builder.setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(data);

        notifyWithDefaults(notificationBuilder.build(), notificationId);
    }

    /**
     * Post a notification with customized content
     *
     * @param notificationId id of notification
     * @param message        message data to be displayed
     * @param intent         intent to be set for notification opening
     */
    private void postNotification(int notificationId, String message, PendingIntent intent) {
        NotificationCompat.Builder builder = getDefaultNotificationBuilder();
        // The payload becomes the title and there is no body text; tapping opens the handler
        // activity.
        NotificationCompat.Builder notificationBuilder = builder
                .setContentTitle(message)
                .setContentIntent(intent);

        notifyWithDefaults(notificationBuilder.build(), notificationId);
    }

    /**
     * Create a pending intent that opens the notification handler activity with the given data
     *
     * @param context      context
     * @param notification data to be extracted for application
     * @return PendingIntent
     */
    public static PendingIntent buildNotificationHandlerIntent(Context context,
                                                               Serializable notification) {
        Intent notificationIntent = new Intent(context,
                NotificationHandlerActivity.class);
        // A unique action per call makes each Intent distinct under Intent.filterEquals. Since all
        // share REQ_CODE, without it FLAG_UPDATE_CURRENT would overwrite the extras of earlier
        // notifications still showing.
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));

        notificationIntent.putExtra(
                "DATA_KEY",
                notification);
        return PendingIntent.getActivity(
                context,
                REQ_CODE,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds a NotificationCompat.Builder with default settings for latest API
     *
     * @return NotificationCompat.Builder
     */
    private NotificationCompat.Builder getDefaultNotificationBuilder() {
        String CHANNEL_ID = "PortCaller_channel";

        // Notification channels exist only from API 26 (Android O) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "PortCaller notifications channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager =
                    (NotificationManager)
                            getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists is allowed, so calling this for every
            // notification is harmless.
            notificationManager.createNotificationChannel(mChannel);

        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSmallIcon(R.drawable.notification_icon)
                .setAutoCancel(true)
                .setChannelId(CHANNEL_ID)
                .setSound(defaultSoundUri);

        return builder;
    }


    /**
     * Posts the notification with the default vibration enabled
     *
     * @param notification notification to be displayed with defaults
     */
    private void notifyWithDefaults(Notification notification, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Adds vibration while keeping any other default flags already set.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // getSystemService can return null; the notification is then silently dropped.
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notification);
        }
    }

}
