package dk.alririo.bmp.biauthentication.v20.services;

import android.content.Context;
import android.graphics.Bitmap;

import dk.alririo.bmp.biauthentication.R;
import dk.alririo.bmp.biauthentication.models.UserModel;
import dk.alririo.bmp.biauthentication.services.AbstractUserService;
import dk.alririo.bmp.biauthentication.services.AbstractUserServiceResponseHandler;
import dk.alririo.bmp.biauthentication.services.UserServiceRequestMode;
import dk.alririo.bmp.biauthentication.v20.V20;
import dk.alririo.bmp.bicore.httpclient.BIHttpClient;
import dk.alririo.bmp.bicore.httpclient.HTTPException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.Map;

/**
 * User service that uses version 2.0 of the authentication service.
 */
@V20
public abstract class BIUserServiceV20 extends
                                       AbstractUserService<BIUserServiceResponseHandlerV20> {

    /**
     * Instantiates a new BI user service.
     *
     * @param context
     *         the context
     */
    public BIUserServiceV20(Context context) {
        super(context);
    }

    /**
     * Each request gets a fresh handler bound to its own mode, so the mode travels with the reply
     * instead of living in service state.
     */
    @Override
    protected BIUserServiceResponseHandlerV20 getInstanceOfResponseHandler(
            UserServiceRequestMode requestMode) {
        return new BIUserServiceResponseHandlerV20(this, requestMode);
    }

    /**
     * Change user photo.
     *
     * @param bitmap
     *         the bitmap
     */
    public synchronized void changeUserPhoto(Bitmap bitmap) {

        // The URL is running_instance followed by the formatted path. The path format must take
        // businessId and then solutionId, in that order.
        performRequest(
                bitmap,
                context.getString(R.string.running_instance)
                        + String.format(
                        context.getString(R.string.user_upload_profile_image_service_path),
                        context.getResources()
                                .getInteger(R.integer.businessId),
                        context.getResources().getInteger(
                                R.integer.solutionId)),
                getInstanceOfResponseHandler(UserServiceRequestMode.CHANGE_PROFILE_IMAGE));
    }

    /**
     * Change user photo.
     *
     * @param file
     *         the file
     */
    public synchronized void changeUserPhoto(File file) {

        performRequest(
                file,
                context.getString(R.string.running_instance)
                        + String.format(
                        context.getString(R.string.user_upload_profile_image_service_path),
                        context.getResources()
                                .getInteger(R.integer.businessId),
                        context.getResources().getInteger(
                                R.integer.solutionId)),
                getInstanceOfResponseHandler(UserServiceRequestMode.CHANGE_PROFILE_IMAGE));
    }

    /**
     * Request verification channels for password change (step 1).
     *
     * @param username
     *         the email address or login name
     */
    public synchronized void requestChannels(String username) {
        // User input is URL-encoded as UTF-8 before it goes into the path. For example, "a b@x"
        // becomes "a+b%40x".
        try {
            String url = context.getString(R.string.running_instance)
                    + String.format(
                    context.getString(R.string.password_reset_channels_service_path),
                    context.getResources().getInteger(R.integer.businessId),
                    URLEncoder.encode(username, "UTF-8"));

            BIHttpClient client = BIHttpClient.getInstance(context, true);

            client.post(url, new BIUserServiceResponseHandlerV20(this,
                                                                 UserServiceRequestMode.CHANGE_PASSWORD_REQUEST_CHANNELS));

        } catch (Exception e) {
            e.printStackTrace();
            new BIUserServiceResponseHandlerV20(this, UserServiceRequestMode.CHANGE_PASSWORD_REQUEST_CHANNELS).onFailure(e, e.getMessage());
        }
    }

    /**
     * Request validation code for password change (step 2).
     *
     * @param username
     *         the email address or login name
     * @param validationChannel
     *         the validation channel
     */
    public synchronized void requestCode(String username, String validationChannel) {
        try {
            String url = context.getString(R.string.running_instance)
                    + String.format(
                    context.getString(R.string.password_reset_send_code_service_path),
                    context.getResources().getInteger(R.integer.businessId),
                    URLEncoder.encode(username, "UTF-8"), URLEncoder.encode(validationChannel, "UTF-8"));

            BIHttpClient client = BIHttpClient.getInstance(context, true);

            client.post(url, new BIUserServiceResponseHandlerV20(this,
                                                                 UserServiceRequestMode.CHANGE_PASSWORD_REQUEST_CODE_MODE));

        } catch (Exception e) {
            e.printStackTrace();
            new BIUserServiceResponseHandlerV20(this, UserServiceRequestMode.CHANGE_PASSWORD_REQUEST_CODE_MODE).onFailure(e, e.getMessage());
        }
    }

    /**
     * Validate code for password change (step 3).
     *
     * @param username
     *         the email address or login name
     * @param validationCode
     *         the validation code (pin code)
     */
    public synchronized void validateCode(String username, String validationCode) {
        try {
            String url = context.getString(R.string.running_instance)
                    + String.format(
                    context.getString(R.string.password_reset_validate_pin_service_path),
                    context.getResources().getInteger(R.integer.businessId),
                    URLEncoder.encode(username, "UTF-8"), URLEncoder.encode(validationCode, "UTF-8"));

            BIHttpClient client = BIHttpClient.getInstance(context, true);

            client.post(url, new BIUserServiceResponseHandlerV20(this,
                                                                 UserServiceRequestMode.CHANGE_PASSWORD_VALIDATE_CODE_MODE));

        } catch (Exception e) {
            e.printStackTrace();
            new BIUserServiceResponseHandlerV20(this, UserServiceRequestMode.CHANGE_PASSWORD_VALIDATE_CODE_MODE).onFailure(e, e.getMessage());
        }
    }

    /**
     * Save password for password change (step 4).
     *
     * @param username
     *         the email address or login name
     * @param newPassword
     *         the new user password
     * @param validationCode
     *         the validation code (pin code)
     */
    public synchronized void savePassword(String username, String newPassword,
                                          String validationCode) {
        try {
            String url = context.getString(R.string.running_instance)
                    + String.format(
                    context.getString(R.string.password_reset_validate_pin_save_password_service_path),
                    context.getResources().getInteger(R.integer.businessId),
                    URLEncoder.encode(username, "UTF-8"), URLEncoder.encode(validationCode, "UTF-8"),
                    URLEncoder.encode(newPassword, "UTF-8"));

            BIHttpClient client = BIHttpClient.getInstance(context, true);

            client.post(url, new BIUserServiceResponseHandlerV20(this,
                                                                 UserServiceRequestMode.CHANGE_PASSWORD_SET_PASSWORD_MODE));

        } catch (Exception e) {
            e.printStackTrace();
            new BIUserServiceResponseHandlerV20(this, UserServiceRequestMode.CHANGE_PASSWORD_SET_PASSWORD_MODE).onFailure(e, e.getMessage());
        }
    }

    /**
     * Create a new user.
     *
     * @param user
     *         the user model of the new account
     */
    public synchronized void createAccount(UserModel user) {

        performRequest(
                user,
                context.getString(R.string.running_instance)
                        + String.format(
                        context.getString(R.string.create_account_service_path),
                        context.getResources().getInteger(R.integer.solutionId)),
                getInstanceOfResponseHandler(UserServiceRequestMode.CREATE_ACCOUNT));
    }

    /**
     * Resend the user's activation email.
     *
     * @param email
     *         the user's email address to send the email to
     */
    public synchronized void sendActivationEmail(String email) {

        try {
            // The email is the only format argument.
            String url = context.getString(R.string.running_instance)
                    + String.format(
                    context.getString(R.string.send_activation_email_service_path),
                    URLEncoder.encode(email, "UTF-8"));

            BIHttpClient client = BIHttpClient.getInstance(context, true);

            // This call uses GET, while the other requests in this class use POST.
            client.get(url, new BIUserServiceResponseHandlerV20(this,
                                                                UserServiceRequestMode.SEND_ACTIVATION_EMAIL));

        } catch (Exception e) {
            e.printStackTrace();
            new BIUserServiceResponseHandlerV20(this, UserServiceRequestMode.SEND_ACTIVATION_EMAIL).onFailure(e, e.getMessage());
        }

    }

    /*********************** Protected methods *******************************************/

    /**
     * Performs the request.
     *
     * @param bitmap
     *         the bitmap to upload
     * @param url
     *         the url
     * @param handler
     *         the handler
     */
    protected void performRequest(Bitmap bitmap, String url,
                                  AbstractUserServiceResponseHandler handler) {
        try {
            BIHttpClient client = BIHttpClient.getInstance(context, true);

            // Every upload is named "UserProfile.jpg" with type "jpg", whatever the source.
            client.post(url, readBytes(bitmap), "UserProfile.jpg", "jpg", handler);
        } catch (HTTPException e) {
            e.printStackTrace();
            handler.onFailure(e, e.getMessage());
        }
    }

    /**
     * Performs the request.
     *
     * @param file
     *         the file
     * @param url
     *         the url
     * @param handler
     *         the handler
     */
    protected void performRequest(File file, String url,
                                  AbstractUserServiceResponseHandler handler) {
        try {
            BIHttpClient client = BIHttpClient.getInstance(context, true);

            // The file is sent under the fixed name "UserProfile.jpg", regardless of its own name
            // or format.
            client.post(url, file, "UserProfile.jpg", "jpg", handler);
        } catch (HTTPException e) {
            e.printStackTrace();
            handler.onFailure(e, e.getMessage());
        }
    }

    /**
     * Reads bytes from bitmap.
     *
     * @param bitmap
     *         the bitmap
     * @return the byte[]
     */
    private byte[] readBytes(Bitmap bitmap) {
        // The whole compressed image is held in memory before upload.
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // Quality 100 is the highest JPEG setting, which gives the largest output for a given
        // bitmap.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteBuffer);

        return byteBuffer.toByteArray();
    }

    /********************************************************* Common callback methods
     * **********************************************************/

    /**
     * Called when password step 1 (validation channels) fails without an HTTP error response.
     */
    public void onRequestChannelsFailure() {

    }

    /**
     * Called when response with status code 2xx is responded, after successful
     * password step 1 (validation channels), and with an empty map after
     * password step 2 (request code).
     *
     * @param channels
     *         the validations channels
     */
    public void onRequestChannelsSucces(Map<String, String> channels) {

    }

    /**
     * Called when response with status code 2xx is responded, after successful
     * password step 3 (validate code).
     */
    public void onValidateCode() {

    }

    /**
     * Called when response with status code 2xx is responded, after successful
     * password step 4 (save password).
     */
    public void onSavePassword() {

    }

    /**
     * Called when response with status code 2xx is responded after the profile image was changed.
     *
     * @param userModel
     *         the user model
     * @see #changeUserPhoto(Bitmap) and
     * {@link #changeUserPhoto(File)}
     */
    public void onProfilePictureUpdated(UserModel userModel) {

    }

    /**
     * Called when response with status code 2xx is responded after the profile image was deleted.
     *
     * @see #onProfilePictureUpdated(UserModel)
     */
    public void onProfileImageDeleted() {

    }

    /**
     * Called when response with status code 2xx is responded after account was created.
     */
    public void onAccountCreated() {

    }

    /**
     * Called when response with status code 2xx is responded after activation email was sent.
     */
    public void onActivationEmailSent() {

    }

}
