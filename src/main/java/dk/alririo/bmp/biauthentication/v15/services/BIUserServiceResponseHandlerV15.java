/*
 * Interprets replies to V15 user service requests and reports the outcome to the service through
 * its callbacks. onSuccess parses the body as JSON. A login reply passes a validity check and then
 * goes to loggedInSuccessful, which builds a UserModel, stores it and the login state in
 * preferences, updates user groups and calls onLogin. Other modes only check for result ok. Errors
 * and unparseable bodies end in one of the service's onFailure overloads, and nothing is reported
 * once the service has been garbage collected.
 */
package dk.alririo.bmp.biauthentication.v15.services;

import android.content.Context;

import com.google.gson.Gson;

import dk.alririo.bmp.biauthentication.models.UserModel;
import dk.alririo.bmp.biauthentication.preferences.BIAuthentificationUserPreferences;
import dk.alririo.bmp.biauthentication.services.AbstractUserServiceResponseHandler;
import dk.alririo.bmp.biauthentication.services.UserServiceRequestMode;
import dk.alririo.bmp.biauthentication.services.UserServiceResponse;
import dk.alririo.bmp.biauthentication.v15.V15;
import dk.alririo.bmp.bicore.preferences.BICoreUserPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@V15
public class BIUserServiceResponseHandlerV15 extends
        AbstractUserServiceResponseHandler<BIUserServiceV15> {

    public BIUserServiceResponseHandlerV15(BIUserServiceV15 userService,
                                           UserServiceRequestMode requestMode) {
        super(userService, requestMode);
    }

    @Override
    public void onFailure(Throwable error) {
        // Delegates to the two-argument form so that both failure entry points share one reporting
        // route.
        onFailure(error, error.getMessage());
    }

    @Override
    public void onFailure(Throwable error, String content) {
        // The base handler runs first; the service receives only the mode, not the error itself.
        super.onFailure(error, content);
        final BIUserServiceV15 userService = this.userServiceReference.get();
        if (userService == null) {
            return;
        }
        userService.onFailure(requestMode);
    }

    @Override
    public void onSuccess(int statusCode, String responseString) {
        super.onSuccess(statusCode, responseString);
        final BIUserServiceV15 userService = this.userServiceReference.get();
        if (userService == null) {
            return;
        }
        if (responseString == null) {
            // A null body is reported as SERVER_ERROR with status 0.
            userService.onFailure(requestMode, new UserServiceResponse(UserServiceResponse.ErrorType.SERVER_ERROR, 0, "response is null"));
            return;
        }
        if (requestMode == UserServiceRequestMode.LOGIN) {
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                // Short-circuit order matters: getString("login") runs only once both login and
                // solutions are known to be present. A reply is accepted only with no error key,
                // login equal to ok, a solutions key and a userId.
                if (jsonObject.has("error")
                        || !(jsonObject.has("login") && jsonObject.has("solutions"))
                        || !jsonObject.getString("login").equals("ok") || !jsonObject.has("userId")) {
                    userService.onFailure(requestMode, getErrorCode(statusCode, jsonObject));
                } else {
                    loggedInSuccessful(jsonObject, userService);
                }
            } catch (final JSONException e) {
                // This catch also receives JSONExceptions that loggedInSuccessful throws before
                // its own try, such as a userId that is not a number.
                userService.onFailure(requestMode, new UserServiceResponse(UserServiceResponse.ErrorType.SERVER_ERROR,0, e.getMessage()));
            }
        } else {
            try {
                JSONObject response = new JSONObject(responseString);
                // A missing result key throws and ends in the plain failure below. On ok, modes
                // absent from the switch, such as GET_AUTH_DETAILS, produce no callback.
                if (response.getString("result").equals("ok")) {
                    switch (requestMode) {
                        case UPDATE:
                            userService.onUserUpdated();
                            break;
                        case INSERT:
                            userService.onUserInserted();
                            break;
                        case DELETE:
                            userService.onUserDeleted();
                            break;
                        case FORGOT_PASSWORD:
                            userService.onForgotPassword();
                            break;
                        case CHANGE_PASSWORD:
                            userService.onPasswordChanged();
                            break;
                    }
                } else {
                    userService.onFailure(requestMode);
                }
            } catch (JSONException e) {
                userService.onFailure(requestMode);
            }
        }
    }

    private void loggedInSuccessful(JSONObject jsonObject,
                                    BIUserServiceV15 userService) throws JSONException {
        if (!jsonObject.has("userId")) {
            return;
        }
        UserModel userModel;
        Context context = userService.getContext();
        userModel = new UserModel();
        // The server's userId fills both the id and the userId of the model.
        userModel.setId(jsonObject.getLong("userId"));
        userModel.setUserId(jsonObject.getLong("userId"));
        if (jsonObject.has("username")) {
            userModel.setUsername(jsonObject.getString("username"));
        }
        if (jsonObject.has("name")) {
            userModel.setName(jsonObject.getString("name"));
        }
        if (jsonObject.has("email")) {
            userModel.setEmail(jsonObject.getString("email"));
        }
        if (jsonObject.has("address")) {
            userModel.setAddress(jsonObject.getString("address"));
        }
        if (jsonObject.has("phone")) {
            userModel.setPhone(jsonObject.getString("phone"));
        }
        // Both the keyValues and keyvalues spellings are accepted, with keyValues preferred.
        if (jsonObject.has("keyValues")) {
            userModel.setKeyValues(jsonObject.getString("keyValues"));
        } else if (jsonObject.has("keyvalues")) {
            userModel.setKeyValues(jsonObject.getString("keyvalues"));
        }
        if (jsonObject.has("profileImageUrl")) {
            userModel.setProfileImageUrl(jsonObject.getString("profileImageUrl"));
        }
        if (jsonObject.has("solutions")) {
            JSONArray solutionsArray = jsonObject.getJSONArray("solutions");
            Gson gson = new Gson();
            // The solutions array is read as strings and stored as the user's roles.
            userModel.setRoles(gson.fromJson(solutionsArray.toString(), String[].class));
        }
        try {
            BIAuthentificationUserPreferences userPreferences = BIAuthentificationUserPreferences.getInstance();
            BICoreUserPreferences biCoreUserPreferences = BICoreUserPreferences.getInstance();
            // The stored user must be read before setUser overwrites it, or the switch check below
            // would compare the new user with itself.
            UserModel olduserModel = userPreferences.getUserModel(context);
            boolean isNewUser;
            biCoreUserPreferences.setIsLoggedIn(context, true);

            userPreferences.setUser(context, userModel);
            biCoreUserPreferences.setUserId(context, userModel.getUserId());
            // A switch counts only when the previous user had a nonzero id: no stored model or
            // stored id 0 gives false, stored 5 with new 7 gives true, and 7 with 7 gives false.
            if (olduserModel != null && olduserModel.getUserId() != 0
                    && olduserModel.getUserId() != userModel.getUserId()) {
                userSwitched();
                isNewUser = true;
            } else {
                isNewUser = false;
            }
            if (jsonObject.has("groups")) {
                updateUserGroups(jsonObject.getJSONArray("groups"), context);
            }
            boolean passwordHasAutoGenerated = false;
            if (jsonObject.has("autoGeneratedPassword")) {
                passwordHasAutoGenerated = jsonObject.getBoolean("autoGeneratedPassword");
            }
            userService.onLogin(userModel, isNewUser, passwordHasAutoGenerated);
        } catch (Exception e) {
            // Any exception here skips onLogin, while the preference writes already done remain in
            // place.
            e.printStackTrace();
        }
    }

    private void userSwitched() {
    }
}
