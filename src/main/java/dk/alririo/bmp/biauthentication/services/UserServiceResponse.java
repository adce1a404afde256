package dk.alririo.bmp.biauthentication.services;

/**
 * A failed user service request: the kind of failure, the HTTP status (0 when there was none) and
 * the server's message.
 */
public class UserServiceResponse {

    public enum ErrorType {
        /** Wrong username or password. */
        LOGIN_FAILURE,
        /**
         * Every failure other than wrong credentials.
         */
        SERVER_ERROR
    }

    /**
     * All fields are final, so a response is built once and only read afterwards.
     */
    public final ErrorType errorType;
    public final int statusCode;
    public final String message;

    public UserServiceResponse(ErrorType errorType, int statusCode, String message) {
        this.errorType = errorType;
        this.statusCode = statusCode;
        this.message = message;
    }
}
