/*
 * Builds URLs for user operations and sends each request through the shared HTTP client, giving
 * the reply to a response handler that the subclass supplies for each request mode. Each public
 * operation joins the running_instance string with a formatted path of business, solution and
 * sometimes feature ids. It then posts a JSON body, or issues a GET for auth details. The handler
 * later reports back through the abstract callbacks declared at the end, and a client exception
 * goes to that handler's onFailure, so callers see a single failure route.
 */
package dk.alririo.bmp.biauthentication.services;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import dk.alririo.bmp.biauthentication.R;
import dk.alririo.bmp.biauthentication.models.UserModel;
import dk.alririo.bmp.bicore.httpclient.BIHttpClient;
import dk.alririo.bmp.bicore.httpclient.HTTPException;

import java.io.UnsupportedEncodingException;

/**
 * T is the handler type that getInstanceOfResponseHandler returns, and every request method asks
 * it for a fresh one tied to its mode.
 */
public abstract class AbstractUserService<T extends AbstractUserServiceResponseHandler> {
    protected final Context context;

    public AbstractUserService(Context context) {
        this.context = context;
    }

    public synchronized void updateUser(final UserModel user) {
        // String.format fills the template in the order business, solution, feature id. For a
        // template "/b/%d/s/%d/f/%d" with 1, 2 and 7 the result is "/b/1/s/2/f/7". It is appended
        // directly to running_instance, so any separator must sit in one of the two strings.
        String updateUserServicePath = context.getString(R.string.running_instance)
                + String.format(context.getString(R.string.edit_user_service_path),
                context.getResources().getInteger(
                        R.integer.businessId),
                context.getResources().getInteger(
                        R.integer.solutionId),
                context.getResources().getInteger(
                        R.integer.updateUserFeatureId));

        // The mode given here is the one the handler reports back with, so it must match the
        // operation.
        performRequest(user, updateUserServicePath,
                getInstanceOfResponseHandler(UserServiceRequestMode.UPDATE));

    }

    public synchronized void insertUser(final UserModel user) {
        String createNewUserServicePath = context.getString(R.string.running_instance)
                + String.format(context.getString(R.string.create_user_service_path),
                context.getResources().getInteger(
                        R.integer.businessId),
                context.getResources().getInteger(
                        R.integer.solutionId),
                context.getResources().getInteger(
                        R.integer.insertUserFeatureId));
        performRequest(user, createNewUserServicePath,
                getInstanceOfResponseHandler(UserServiceRequestMode.INSERT));
    }

    public synchronized void deleteUser(final UserModel user) {

    }


    public synchronized void loginUser(final UserModel user) {
        // Login has no feature id, so its template takes only business and solution ids, and the
        // whole UserModel is posted.
        String logInServicePath = context.getString(R.string.running_instance)
                + String.format(context.getString(R.string.login_service_path),
                context.getResources().getInteger(
                        R.integer.businessId),
                context.getResources().getInteger(
                        R.integer.solutionId));
        performRequest(user, logInServicePath,
                getInstanceOfResponseHandler(UserServiceRequestMode.LOGIN));
    }

    public synchronized void forgotPassword(UserModel user) {
        String forgotPasswordServicePath = context.getString(R.string.running_instance)
                + String.format(context.getString(R.string.forgot_user_service_path),
                context.getResources().getInteger(
                        R.integer.businessId),
                context.getResources().getInteger(
                        R.integer.solutionId),
                context.getResources().getInteger(
                        R.integer.featureId));
        // Unlike update, insert and login, this posts a small object with the username and a fixed
        // sender value, and it uses the generic featureId resource.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("username", user.getUsername());
        jsonObject.addProperty("from", "Notifications<noreply@notifications.example>");
        performRequest(jsonObject, forgotPasswordServicePath,
                getInstanceOfResponseHandler(UserServiceRequestMode.FORGOT_PASSWORD));
    }

    public synchronized void changePassword(String oldPassword, String newPassword) {
        String changePasswordServicePath = context.getString(R.string.running_instance)
                + String.format(context.getString(R.string.user_change_password_service_path),
                context.getResources().getInteger(R.integer.businessId),
                context.getResources().getInteger(R.integer.solutionId));
        // Only the two passwords form the body, and the path carries just business and solution
        // ids.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("oldPassword", oldPassword);
        jsonObject.addProperty("newPassword", newPassword);
        performRequest(jsonObject, changePasswordServicePath,
                getInstanceOfResponseHandler(UserServiceRequestMode.CHANGE_PASSWORD));
    }

    public synchronized void getAuthDetails() {

        // The auth-details path is used as written with no formatting, and it is fetched with GET
        // instead of a post.
        String getAuthDetailsServicePath = context.getString(R.string.running_instance)
                + context.getString(R.string.get_auth_details_service_path);

        try {
            BIHttpClient.getInstance(context, true).get(getAuthDetailsServicePath,
                    getInstanceOfResponseHandler(UserServiceRequestMode.GET_AUTH_DETAILS));
        } catch (HTTPException e) {
            e.printStackTrace();
            // A second handler is built for the failure report, so it is not the same instance
            // that was passed to get.
            getInstanceOfResponseHandler(UserServiceRequestMode.GET_AUTH_DETAILS).onFailure(e, e.getMessage());
        }

    }

    protected void performRequest(UserModel user, String path, AbstractUserServiceResponseHandler responseHandler) {
        // Gson's default settings serialize the model's fields and leave out those that are null.
        String userData = new GsonBuilder().create().toJson(user);
        try {
            BIHttpClient.getInstance(context, true).post(path,
                    userData, responseHandler);
        } catch (HTTPException e) {
            e.printStackTrace();
            // A client exception is handed to the same handler as a failure, so callers get a
            // failure callback either way.
            responseHandler.onFailure(e, e.getMessage());
        }
    }

    protected void performRequest(JsonObject jsonObject, String path, AbstractUserServiceResponseHandler responseHandler) {
        try {
            BIHttpClient.getInstance(context, true).post(path,
                    jsonObject.toString(), responseHandler);
        } catch (HTTPException e) {
            e.printStackTrace();
            responseHandler.onFailure(e, e.getMessage());
        }
    }

    private void onUnsuportedEncoding(
            UnsupportedEncodingException e) {
    }

    public Context getContext() {
        return context;
    }

    /**
     * Response handlers call these once a reply is interpreted; onLogin's flags tell whether a
     * different stored user was replaced and whether the server marked the password as auto
     * generated.
     */
    public abstract void onUserUpdated();

    public abstract void onUserInserted();

    public abstract void onUserDeleted();

    public abstract void onLogin(final UserModel userModel, boolean userSwitched,
                                 boolean passwordWasAutoGenerated);

    public abstract void onFailure(UserServiceRequestMode userServiceRequestMode);

    public abstract void onFailure(UserServiceRequestMode userServiceRequestMode, UserServiceResponse errorCode);

    public abstract void onForgotPassword();

    public abstract void onPasswordChanged();

    protected abstract T getInstanceOfResponseHandler(UserServiceRequestMode userServiceRequestMode);
}
