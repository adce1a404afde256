/*
 * Turns a successful login reply from the server into a UserModel, saves it and reports it to the
 * controller. loggedInSuccessful first rejects replies that carry an error, lack login, solutions
 * or userId, or whose login value is not ok, and sends a LOGIN failure instead. An accepted reply
 * has its fields copied into a new UserModel, and its solutions array becomes the roles. When a
 * context is available, the logged-in flag, user record, user id and any groups are written to
 * preferences before onLogin is called.
 */
package dk.alririo.customauth.services;

import android.content.Context;

import com.google.gson.Gson;

import dk.alririo.bmp.biauthentication.models.UserModel;
import dk.alririo.bmp.biauthentication.services.UserServiceRequestMode;
import dk.alririo.bmp.biauthentication.v20.services.BIUserServiceResponseHandlerV20;
import dk.alririo.bmp.biauthentication.v20.services.BIUserServiceV20;
import dk.alririo.bmp.bicore.BmpApplication;
import dk.alririo.bmp.bicore.preferences.BICoreUserPreferences;
import dk.alririo.customauth.preferences.BIAuthenticationUserPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortAppUserServiceResponseHandler extends BIUserServiceResponseHandlerV20 {

    private UserModel mUserModel;

    /**
     * Instantiates a new port app user service response handler.
     *
     * @param controller the controller
     * @param requestMode the request mode
     * @param model the user model
     */
    public PortAppUserServiceResponseHandler(BIUserServiceV20 controller, UserServiceRequestMode requestMode, UserModel model) {
        super(controller, requestMode);
        // The user model may be null; the parsed user is stored either way.
        this.mUserModel = model;
    }

    /**
     * Convenience form that passes a null user model.
     */
    public PortAppUserServiceResponseHandler(BIUserServiceV20 controller, UserServiceRequestMode requestMode) {
        this(controller, requestMode, null);
    }

    /**
     * Called with the parsed server reply; a null controller ends the call at once, since both
     * failures and the login result go through it.
     */
    @Override
    protected void loggedInSuccessful(JSONObject serverResponseObject, BIUserServiceV20 controller)
            throws JSONException {
        if (controller == null) {
            return;
        }
        Context context = controller.getContext();
        // Each rejection passes 0 and the full reply to getErrorCode and returns before anything
        // is stored.
        if (serverResponseObject.has("error")
                || !serverResponseObject.has("login")
                || !serverResponseObject.has("solutions")) {
            controller.onFailure(UserServiceRequestMode.LOGIN, getErrorCode(0, serverResponseObject));
            return;
        }
        // The comparison is exact, so a login value of OK is rejected.
        if (!serverResponseObject.getString("login").equals("ok")
                || !serverResponseObject.has("userId")) {
            controller.onFailure(UserServiceRequestMode.LOGIN, getErrorCode(0, serverResponseObject));
            return;
        }

        UserModel userModel = new UserModel();
        // With no running BmpApplication nothing is stored and neither onLogin nor onFailure is
        // called.
        if (BmpApplication.getInstance() != null && serverResponseObject.has("userId")) {
            // The same userId value fills both id and userId; a non-numeric value throws
            // JSONException out of this method.
            userModel.setId(serverResponseObject.getLong("userId"));
            userModel.setUserId(serverResponseObject.getLong("userId"));

            if (serverResponseObject.has("username")) {
                userModel.setUsername(serverResponseObject.getString("username"));
            }
            if (serverResponseObject.has("name")) {
                userModel.setName(serverResponseObject.getString("name"));
            }
            if (serverResponseObject.has("email")) {
                userModel.setEmail(serverResponseObject.getString("email"));
            }
            if (serverResponseObject.has("address")) {
                userModel.setAddress(serverResponseObject.getString("address"));
            }
            if (serverResponseObject.has("phone")) {
                userModel.setPhone(serverResponseObject.getString("phone"));
            }
            // The reply spells this key in lower case, unlike the keyValues field that the
            // preferences read back.
            if (serverResponseObject.has("keyvalues")) {
                userModel.setKeyValues(serverResponseObject.getString("keyvalues"));
            }

            // Solutions become roles: a solutions array of "a" and "b" gives roles {a, b}.
            if (serverResponseObject.has("solutions")) {
                JSONArray solutions = serverResponseObject.getJSONArray("solutions");
                Gson gson = new Gson();
                String[] roles = gson.fromJson(solutions.toString(), String[].class);
                userModel.setRoles(roles);
            }

            // Without a context the user is still passed to onLogin, but nothing is persisted.
            if (context != null) {
                BIAuthenticationUserPreferences authenticationUserPreferences = BIAuthenticationUserPreferences.getInstance();
                BICoreUserPreferences coreUserPreferences = BICoreUserPreferences.getInstance();
                // The logged-in flag is set before user data is stored.
                coreUserPreferences.setIsLoggedIn(context, true);
                authenticationUserPreferences.setUser(context, userModel);
                coreUserPreferences.setUserId(context, userModel.getUserId());

                if (serverResponseObject.has("groups")) {
                    this.updateUserGroups(serverResponseObject.getJSONArray("groups"), context);
                }
            }
            controller.onLogin(userModel, false, false);
        }
    }
}
