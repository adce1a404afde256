/*
 * Base for HTTP response handlers of the user service. It holds the service only through a weak
 * reference, together with the request mode it was created for. Subclasses get two helpers: one
 * stores group records from a reply in the local groups table, and the other turns a status code
 * and error JSON into a UserServiceResponse.
 */
package dk.alririo.bmp.biauthentication.services;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import dk.alririo.bmp.biauthentication.db.UserGroupsTableDbAdapter;
import dk.alririo.bmp.biauthentication.deserializers.UserGroupModelDeserializer;
import dk.alririo.bmp.biauthentication.models.UserGroupModel;
import dk.alririo.bmp.bicore.httpclient.AsyncHttpResponseHandler;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbstractUserServiceResponseHandler<T extends AbstractUserService> extends AsyncHttpResponseHandler {

    /**
     * Weak, so a pending reply does not keep the service alive; subclasses must check get() for
     * null before calling back.
     */
    protected final WeakReference<T> userServiceReference;
    protected final UserServiceRequestMode requestMode;

    public AbstractUserServiceResponseHandler(final T userService,
                                              final UserServiceRequestMode requestMode) {
        super();
        this.userServiceReference = new WeakReference<T>(userService);
        this.requestMode = requestMode;
    }

    protected void updateUserGroups(final JSONArray groupsArray, Context context) {
        // A null or empty array returns before any parser or database adapter is created.
        if (groupsArray == null || groupsArray.length() == 0) {
            return;
        }
        JsonParser parser = new JsonParser();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(UserGroupModel.class, new UserGroupModelDeserializer());
        Gson gson = gsonBuilder.create();
        UserGroupsTableDbAdapter userGroupsTableDbAdapter = new UserGroupsTableDbAdapter(context);
        try {
            for (int i = 0; i < groupsArray.length(); i++) {
                try {
                    JsonElement json = parser.parse(groupsArray.getJSONObject(i).toString());
                    if (json != null) {
                        UserGroupModel userGroupModel = gson.fromJson(json, UserGroupModel.class);
                        if (userGroupModel != null) {
                            try {
                                // This acts as an upsert: any exception from updateRow is taken to
                                // mean the row is missing, and the group is inserted instead.
                                userGroupsTableDbAdapter.updateRow(userGroupModel);
                            } catch (Exception e) {
                                userGroupsTableDbAdapter.insertRow(userGroupModel);
                            }
                        }
                    }
                } catch (JSONException le) {
                    le.printStackTrace();
                } catch (JsonParseException je) {
                    je.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected UserServiceResponse getErrorCode(int statusCode, JSONObject jsonObject) {
        String errorMessage = "";
        try {
            if(jsonObject != null) {
                // When both keys are present, error takes precedence over errorMessage.
                if (jsonObject.has("error")) {
                    errorMessage = jsonObject.getString("error");
                } else if (jsonObject.has("errorMessage")) {
                    errorMessage = jsonObject.getString("errorMessage");
                }
                // The message badUserNameOrPassword maps to LOGIN_FAILURE with an empty message,
                // whatever the status code.
                if (errorMessage.equals("badUserNameOrPassword")) {
                    return new UserServiceResponse(UserServiceResponse.ErrorType.LOGIN_FAILURE, statusCode, "");
                }
            }
        } catch (JSONException e) {
            //do nothing
        }
        // Otherwise the status decides. For example, 500 with {"error":"x"} yields SERVER_ERROR,
        // 500, "x", and a null object with 409 yields LOGIN_FAILURE with an empty message.
        if (statusCode == 409) {
            return new UserServiceResponse(UserServiceResponse.ErrorType.LOGIN_FAILURE, statusCode, errorMessage);
        }
        return new UserServiceResponse(UserServiceResponse.ErrorType.SERVER_ERROR, statusCode, errorMessage);
    }

}
