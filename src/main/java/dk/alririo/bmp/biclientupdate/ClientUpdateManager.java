/*
 * Asks the update service which client versions are required or recommended. The two-argument
 * overload builds the service URL from resources and delegates to the three-argument one. That one
 * serialises a description of this client to JSON, posts it through BIHttpClient and parses the
 * reply with ClientInfoModelToReceiveDeserializer. Both return null instead of throwing when
 * anything fails.
 */
package dk.alririo.bmp.biclientupdate;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dk.alririo.bmp.biclientupdate.deserializers.ClientInfoModelToReceiveDeserializer;
import dk.alririo.bmp.biclientupdate.models.ClientInfoToReceiveModel;
import dk.alririo.bmp.biclientupdate.models.ClientInfoToSentModel;
import dk.alririo.bmp.bicore.BmpApplication;
import dk.alririo.bmp.bicore.httpclient.BIHttpClient;
import dk.alririo.bmp.bicore.log.LogsHandler;

import java.util.Locale;

public class ClientUpdateManager {

    /**
     * @param context    The context to use
     * @param appVersion The application version
     * @return The new information or NULL if an error occurred
     */
    public static ClientInfoToReceiveModel checkClientUpdate(Context context, String appVersion) {

        if (context == null)
            return null;

        // The path resource is a format string whose three integer slots are filled, in order, by
        // businessId, solutionId and clientUpdateFeatureId. Locale.US keeps the digits ASCII, and
        // running_instance is then put in front, so the path is relative to it.
        String url = String.format(Locale.US, context.getString(R.string.client_update_service_path),
                context.getResources().getInteger(R.integer.businessId),
                context.getResources().getInteger(R.integer.solutionId),
                context.getResources().getInteger(R.integer.clientUpdateFeatureId));

        url = context.getString(R.string.running_instance) + url;

        return checkClientUpdate(context, url, appVersion);
    }

    /**
     * @param context    The context to use
     * @param url        The URL the client information is posted to
     * @param appVersion The application version
     * @return The new information or NULL if an error occurred
     */
    public static ClientInfoToReceiveModel checkClientUpdate(Context context, String url, String appVersion) {

        if (context == null)
            return null;

        ClientInfoToReceiveModel clientInfoModelToReceive;
        ClientInfoToSentModel clientInfoModelToSent = new ClientInfoToSentModel();
        clientInfoModelToSent.setPlatform("Android");
        clientInfoModelToSent.setAppversion(appVersion);
        clientInfoModelToSent.setBmpversion(BmpApplication.getInstance().getBmpVersion());
        clientInfoModelToSent.setDeviceInfo(Build.MANUFACTURER);
        clientInfoModelToSent.setOsVersion(Build.VERSION.RELEASE);

        // Only reading the reply uses the registered deserializer; toJson of the sent model uses
        // Gson's default field serialisation.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(ClientInfoToReceiveModel.class, new ClientInfoModelToReceiveDeserializer());
        Gson gson = builder.create();

        try {
            String jsonString = gson.toJson(clientInfoModelToSent);
            // Lower-cases the whole JSON, keys and values alike, so platform "Android" is sent as
            // "android" and a mixed-case manufacturer or version string loses its capitals.
            jsonString = jsonString.toLowerCase(Locale.US);
            Log.v("BMP", "To post client update message:" + jsonString);
            BIHttpClient httpClient = BIHttpClient.getInstance(context, true);
            String response = httpClient.post(url, jsonString);
            // A null response ends the check with null without logging anything.
            if (response == null) {
                return null;
            }
            clientInfoModelToReceive = gson.fromJson(response, ClientInfoToReceiveModel.class);
        } catch (Exception e) {
            // Any failure while posting or parsing, such as a reply that is not a JSON object, is
            // logged here and turns into a null result.
            LogsHandler.logException(e);
            clientInfoModelToReceive = null;
        }

        return clientInfoModelToReceive;
    }
}
