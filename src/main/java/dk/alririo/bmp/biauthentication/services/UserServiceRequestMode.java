package dk.alririo.bmp.biauthentication.services;

/**
 * The user service request a response handler answers, so it knows which callback to call.
 */
public enum UserServiceRequestMode {
    LOGIN,
    GET_AUTH_DETAILS,
    INSERT,
    UPDATE,
    DELETE,
    FORGOT_PASSWORD,
    /**
     * The password change as one request. The four reset steps below each get their own mode so
     * their callbacks stay apart.
     */
    CHANGE_PASSWORD,
    /** Password reset step 1: the channels a code can be sent by. */
    CHANGE_PASSWORD_REQUEST_CHANNELS,
    /** Password reset step 2: send the code. */
    CHANGE_PASSWORD_REQUEST_CODE_MODE,
    /** Password reset step 3: check the code. */
    CHANGE_PASSWORD_VALIDATE_CODE_MODE,
    /** Password reset step 4: save the new password. */
    CHANGE_PASSWORD_SET_PASSWORD_MODE,
    CHANGE_PROFILE_IMAGE,
    DELETE_PROFILE_IMAGE,
    CREATE_ACCOUNT,
    SEND_ACTIVATION_EMAIL
}
