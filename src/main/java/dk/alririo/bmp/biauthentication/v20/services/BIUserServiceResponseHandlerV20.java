/*
 * Turns the HTTP results of the version 2.0 user service into callbacks on that service, with one
 * handler per request and a request mode that picks which callback fires. Failures are sorted into
 * HTTP errors, whose JSON body is parsed into an error response, and other exceptions, which
 * become a generic server error. Successes are parsed as JSON and dispatched by mode, while login
 * and auth-detail responses build a UserModel that is stored in the shared user preferences before
 * the service is told. Every callback first gets the service from the base class's reference and
 * does nothing if it returns null.
 */
package dk.alririo.bmp.biauthentication.v20.services;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;

import dk.alririo.bmp.biauthentication.models.UserModel;
import dk.alririo.bmp.biauthentication.preferences.BIAuthentificationUserPreferences;
import dk.alririo.bmp.biauthentication.services.AbstractUserServiceResponseHandler;
import dk.alririo.bmp.biauthentication.services.UserServiceRequestMode;
import dk.alririo.bmp.biauthentication.services.UserServiceResponse;
import dk.alririo.bmp.bicore.BmpApplication;
import dk.alririo.bmp.bicore.httpclient.HTTPException;
import dk.alririo.bmp.bicore.preferences.BICoreUserPreferences;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BIUserServiceResponseHandlerV20 extends AbstractUserServiceResponseHandler<BIUserServiceV20> {

    /**
     * Instantiates a new response handler.
     *
     * @param userService
     *         the user service
     * @param requestMode
     *         the request mode
     */
    public BIUserServiceResponseHandlerV20(BIUserServiceV20 userService,
                                           UserServiceRequestMode requestMode) {
        super(userService, requestMode);
    }

    @Override
    public void onFailure(Throwable e) {
        // Passes the exception's own message as the error text, so both failure paths share one
        // way of handling errors.
        onFailure(e, e.getMessage());
    }

    @Override
    public void onFailure(Throwable e, String errorMsg) {
        super.onFailure(e, errorMsg);
        // A null service means there is nobody to notify, so the result is dropped without any
        // callback.
        BIUserServiceV20 userService = userServiceReference.get();
        if (userService == null) {
            return;
        }
        if (e instanceof HTTPException) {
            try {
                // Tries to parse the given error text as JSON first. If that fails it tries the
                // exception message, and if that also fails it passes a null object, so
                // getErrorCode always receives the HTTP status code even when no body can be
                // parsed.
                JSONObject errorObj = new JSONObject(errorMsg);
                userService.onFailure(requestMode, getErrorCode(((HTTPException) e).getErrorCode(), errorObj));
            } catch (JSONException e2) {
                try {
                    JSONObject errorObj = new JSONObject(e.getMessage());
                    userService.onFailure(requestMode, getErrorCode(((HTTPException) e).getErrorCode(), errorObj));
                } catch (JSONException e3) {
                    userService.onFailure(requestMode, getErrorCode(((HTTPException) e).getErrorCode(), null));
                }
            }
        } else {
            // The channel request has its own failure callback with no arguments, so step 1 of the
            // password reset gets no error details here.
            if (requestMode == UserServiceRequestMode.CHANGE_PASSWORD_REQUEST_CHANNELS) {
                userService.onRequestChannelsFailure();
            } else {
                // A non-HTTP error uses error code 0 and the exception message, because there is
                // no HTTP status to report.
                userService.onFailure(requestMode,
                                      new UserServiceResponse(UserServiceResponse.ErrorType.SERVER_ERROR, 0,
                                                              e.getMessage()));
            }
        }
    }

    @Override
    public void onSuccess(int statusCode, String response) {
        super.onSuccess(statusCode, response);
        BIUserServiceV20 userService = userServiceReference.get();
        if (userService == null) {
            return;
        }

        // Only a null response counts as a failure here. An empty string gets past this check and
        // leaves jObj null below, so modes that do not need a body can still succeed.
        if (response == null) {
            userService
                    .onFailure(requestMode,
                               new UserServiceResponse(UserServiceResponse.ErrorType.SERVER_ERROR, 0,
                                                       "response is null"));
            return;
        }

        JSONObject jObj = null;
        try {
            if (!StringUtils.isEmpty(response)) {
                jObj = new JSONObject(response);
            }

            // Login and auth-detail responses are checked before the generic "result" branch, so
            // their bodies are never read as a result field.
            if (requestMode == UserServiceRequestMode.LOGIN) {
                loggedInSuccessful(jObj, userService);
            } else if (requestMode == UserServiceRequestMode.GET_AUTH_DETAILS) {
                retrievedAuthDetails(jObj, userService);
            } else if (jObj != null && jObj.has("result")) { // Update, Insert or
                // Delete?
                if (jObj.getString("result").equals("ok")) {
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
                    default:
                        break;
                    }
                } else {
                    userService.onFailure(requestMode);
                }
            } else {

                switch (requestMode) {
                case CHANGE_PASSWORD_REQUEST_CHANNELS: {
                    // Only the EMAIL and SMS keys are copied, and only when present. An empty or
                    // absent body therefore gives an empty map, not a failure.
                    Map<String, String> channels = new HashMap();
                    if (jObj != null && jObj.has("EMAIL")) {
                        channels.put("EMAIL", jObj.getString("EMAIL"));
                    }
                    if (jObj != null && jObj.has("SMS")) {
                        channels.put("SMS", jObj.getString("SMS"));
                    }

                    userService.onRequestChannelsSucces(channels);
                    break;
                }
                case CHANGE_PASSWORD_REQUEST_CODE_MODE:
                    // Don't send any channel information on
                    userService.onRequestChannelsSucces(new HashMap<String, String>());
                    break;
                case CHANGE_PASSWORD_VALIDATE_CODE_MODE:
                    userService.onValidateCode();
                    break;
                case CHANGE_PASSWORD_SET_PASSWORD_MODE:
                    userService.onSavePassword();
                    break;
                case CHANGE_PASSWORD:
                    userService.onPasswordChanged();
                    break;
                case CHANGE_PROFILE_IMAGE:
                    if (jObj != null && jObj.has("profileImageUrl")) {
                        changedProfileImageSuccessful(jObj.getString("profileImageUrl"), userService);
                    } else {
                        userService.onFailure(requestMode);
                    }
                    break;
                case DELETE_PROFILE_IMAGE:
                    userService.onProfileImageDeleted();
                    break;
                case CREATE_ACCOUNT:
                    userService.onAccountCreated();
                    break;
                case SEND_ACTIVATION_EMAIL:
                    userService.onActivationEmailSent();
                    break;
                default:
                    break;
                }
            }
        } catch (JSONException e) {
            // A malformed body, or a key read with the wrong type, ends in the failure callback
            // with no details.
            userService.onFailure(requestMode);
        }
    }

    /**
     * Reads the stored user, sets only its image URL and saves it back, so the other profile
     * fields stay as they were. If the service has no context, nothing is saved and no callback
     * fires.
     */
    protected void changedProfileImageSuccessful(String profileUrl, @NonNull BIUserServiceV20 userService) {

        Context context = userService.getContext();
        if (context != null) {

            BIAuthentificationUserPreferences preferences = BIAuthentificationUserPreferences.getInstance();
            UserModel user = preferences.getUserModel(context);
            user.setProfileImageUrl(profileUrl);
            preferences.setUser(context, user);

            userService.onProfilePictureUpdated(user);
        }
    }

    /**
     * Parse user object from json
     */
    protected void loggedInSuccessful(JSONObject jObj, BIUserServiceV20 userService) throws JSONException {
        // A login counts as successful only when there is a body, it has no "error" key, "login"
        // is "ok", and both "solutions" and "userId" are present. Any other body goes to the
        // failure branch with error code 0.
        if (jObj != null && !jObj.has("error") && jObj.has("login") && jObj.has("solutions")
                && jObj.getString("login").equals("ok") && jObj.has("userId")) { // Successful
            // login!
            UserModel user = new UserModel();
            // Without an application instance the user is neither stored nor reported, and no
            // callback fires at all.
            if (BmpApplication.getInstance() != null) {
                if (jObj.has("userId")) {

                    // The id and the user id are both filled from the same "userId" value.
                    user.setId(jObj.getLong("userId"));

                    user.setUserId(jObj.getLong("userId"));

                    if (jObj.has("username")) {
                        user.setUsername(jObj.getString("username"));
                    }
                    if (jObj.has("name")) {
                        user.setName(jObj.getString("name"));
                    }
                    if (jObj.has("email")) {
                        user.setEmail(jObj.getString("email"));
                    }
                    if (jObj.has("address")) {
                        user.setAddress(jObj.getString("address"));
                    }
                    if (jObj.has("phone")) {
                        user.setPhone(jObj.getString("phone"));
                    }
                    if (jObj.has("profileImageUrl")) {
                        user.setProfileImageUrl(jObj.getString("profileImageUrl"));
                    }
                    // The camel-case key wins when both spellings are present, so a body with
                    // "keyValues" and "keyvalues" stores only the first.
                    if (jObj.has("keyValues")) {
                        user.setKeyValues(jObj.getString("keyValues"));
                    } else if (jObj.has("keyvalues")) {
                        user.setKeyValues(jObj.getString("keyvalues"));
                    }


                    if (jObj.has("solutions")) {
                        JSONArray rolesAsJsonArray = jObj.getJSONArray("solutions");
                        // The solutions array is turned into its JSON text and then into a String
                        // array of roles. For example, ["a","b"] gives two roles.
                        user.setRoles(new Gson().fromJson(rolesAsJsonArray.toString(), String[].class));
                    }
                }

                // Defaults to false when the server leaves the flag out.
                boolean autogeneratedPassword = false;
                if (jObj.has("autoGeneratedPassword")) {
                    autogeneratedPassword = jObj.getBoolean("autoGeneratedPassword");
                }

                boolean userChanged = false;

                // Save the user details to preferences
                if (userService != null) {
                    Context context = userService.getContext();

                    if (context != null) {
                        BIAuthentificationUserPreferences preferences = BIAuthentificationUserPreferences
                                .getInstance();

                        BICoreUserPreferences generalUserPreferences = BICoreUserPreferences
                                .getInstance();
                        generalUserPreferences.setIsLoggedIn(context, true);

                        // The stored user must be read before setUser overwrites it. Otherwise the
                        // comparison would always see the new user and userChanged would stay
                        // false.
                        UserModel oldUser = preferences.getUserModel(context);
                        // StringUtils.equals treats two null usernames as equal. A stored "anna"
                        // and an incoming "bob" set userChanged to true, while no stored user sets
                        // it to true as well.
                        if (oldUser == null
                                || !StringUtils.equals(oldUser.getUsername(), user.getUsername())) {
                            userChanged = true;
                        }

                        preferences.setUser(context, user);

                        // The core preferences keep their own copy of the user id next to the
                        // logged-in flag set above.
                        generalUserPreferences.setUserId(context, user.getUserId());

                        if (jObj.has("groups")) {
                            JSONArray groups = jObj.getJSONArray("groups");
                            // Groups are saved only when the body has them, so a login without
                            // "groups" leaves any stored groups as they were.
                            updateUserGroups(groups, context);
                        }

                    }
                }

                // Runs even when the service has no context, in which case nothing was written to
                // the preferences.
                userService.onLogin(user, userChanged, autogeneratedPassword);
            }
        } else { // Login failed for some reason.

            // Passes jObj as it is, which is null when the body was empty.
            userService.onFailure(requestMode, getErrorCode(0, jObj));
        }
    }

    protected void retrievedAuthDetails(JSONObject jObj, BIUserServiceV20 userService) throws JSONException {
        // Auth-detail responses use the same shape as a login, so they are parsed, stored and
        // reported through onLogin in the same way.
        loggedInSuccessful(jObj, userService);
    }
}
