package dk.alririo.weathernews.portapp.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.google.gson.Gson;

import dk.alririo.bmp.bicore.httpclient.BIHttpClient;
import dk.alririo.bmp.bicore.httpclient.HTTPException;
import dk.alririo.customauth.models.ValidatedUserModel;
import dk.alririo.customauth.preferences.BIAuthenticationUserPreferences;
import dk.alririo.weathernews.portapp.ApplicationController;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.preferences.NotificationPreferences;

/**
 * Static helpers for FCM token bookkeeping and push service registration.
 */
public class NotificationManagerUtils {
    private final static String TAG = "NotificationUtils";

    public enum UpdateTokenType {
        REGISTER,
        DEREGISTER
    }

    private NotificationManagerUtils() {
    }

    /**
     * @param context Context of Application
     */
    @AnyThread
    public static void cancelAllNotification(@NonNull Context context) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.cancelAll();
    }

    /**
     * Update device token received from Firebase notification server and set will need to update.
     *
     * @param newToken The device token received with FCM registration
     * @param context  Context used to access the preferences
     */
    @AnyThread
    public static void updateDeviceToken(Context context,
                                         @NonNull String newToken) {
        NotificationPreferences preferences =
                NotificationPreferences.getInstance();
        String oldToken = preferences.getDeviceToken(context);
        // The old token is kept only when it differs from the new one, so it can be deregistered
        // later. A first-ever token, or an unchanged one, leaves no old token.
        if (oldToken != null)
            if (!newToken.equals(oldToken)) {
                preferences.setOldDeviceToken(context, oldToken);
            }

        preferences.setDeviceToken(context, newToken);
        // Marks the token as pending so performTokenRefresh will send it to the server.
        preferences.setTokenRefresh(context, true);
    }

    /**
     * This will try and update the current device token and unregister a old one if new one added.
     *
     * @param context Context to perform operation
     * @return true if operation was successfully otherwise false.
     */
    @WorkerThread
    public static boolean performTokenRefresh(Context context) {

        // Blocking network calls; run it off the main thread.
        NotificationPreferences preferences = NotificationPreferences.getInstance();

        // For example, a MODEL of "Pixel 3" and a DEVICE of "blueline" give "Pixel 3_blueline".
        String deviceModel = Build.MODEL + "_" + Build.DEVICE;

        CloudRegistrationModel cloudRegistrationModel = new CloudRegistrationModel();
        cloudRegistrationModel.setPreferred_language(
                ApplicationController.getInstance().getLanguage());
        cloudRegistrationModel.setDevice_model(deviceModel);

        String newDeviceToken = preferences.getDeviceToken(context);
        String oldDeviceToken = preferences.getOldDeviceToken(context);
        boolean deregSuccess = true;
        // The old token is cleared only after deregistration succeeds, so a failed attempt is
        // retried on the next refresh.
        if (oldDeviceToken != null) {
            cloudRegistrationModel.setDevice_id(oldDeviceToken);
            deregSuccess = postToken(context, cloudRegistrationModel, UpdateTokenType.DEREGISTER);
            if (deregSuccess)
                preferences.clearOldDeviceToken(context);
        }
        cloudRegistrationModel.setDevice_id(newDeviceToken);

        CloudRegistrationModel.InterestModel interestModel;
        // The user's interest goes into the model that the registration request posts.
        ValidatedUserModel validateModel = BIAuthenticationUserPreferences.getInstance().
                getValidatedUserModel(context);
        interestModel = new CloudRegistrationModel.InterestModel(
                validateModel.getUserName(), validateModel.getEmail());

        cloudRegistrationModel.addInterest(interestModel);

        boolean regSuccess = postToken(context, cloudRegistrationModel, UpdateTokenType.REGISTER);
        // If registration fails, the refresh flag stays set so a later run tries again.
        preferences.setTokenRefresh(context, !regSuccess);


        // Returns false if either call failed, even when registration itself succeeded.
        return regSuccess && deregSuccess;
    }

    /**
     * Function to post token to cloud service for either deregistration or registration
     *
     * @param context Context to be used throughout the operation
     * @param param   Model to be serialized
     * @param type    Update type for cloud service
     * @return true if operation was success otherwise false
     */
    @WorkerThread
    public static boolean postToken(Context context, CloudRegistrationModel param,
                                    UpdateTokenType type) {
        BIHttpClient httpClient = BIHttpClient.getInstance(context, true);
        Gson gson = new Gson();
        String response = null;

        Resources resources = context.getResources();
        String instance = context.getString(R.string.running_instance);
        int businessServiceId = resources.getInteger(R.integer.businessId);
        int solutionServiceId = resources.getInteger(R.integer.solutionId);
        int pushServiceFeatureId = resources.getInteger(R.integer.pushServiceFeatureId);

        // The register and deregister endpoints differ only by the path format string.
        int pathId = (type == UpdateTokenType.REGISTER) ? R.string.push_register_service_path :
                R.string.push_deregister_service_path;

        // The path string is formatted with the business, solution and push feature ids, in that
        // order, and appended to the instance base.
        String url = instance + resources.
                getString(pathId, businessServiceId, solutionServiceId, pushServiceFeatureId);

        String dataString = gson.toJson(param, CloudRegistrationModel.class);

        try {
            response = httpClient.post(url, dataString);
        } catch (HTTPException e) {
            e.printStackTrace();
        }

        // An HTTPException leaves response null, so a failure is reported as false, not thrown.
        return (response != null);
    }
}
