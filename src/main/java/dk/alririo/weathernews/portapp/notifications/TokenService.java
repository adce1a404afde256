/*
 * Called by Firebase when the device token changes; fetches the new token and hands it to
 * NotificationManagerUtils for storage.
 */
package dk.alririo.weathernews.portapp.notifications;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class TokenService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // This only saves the token and flags a refresh; registration happens later in
        // performTokenRefresh.
        NotificationManagerUtils.updateDeviceToken(getApplicationContext(), refreshedToken);
    }
}
