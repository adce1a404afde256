package dk.alririo.weathernews.portapp;

import dk.alririo.bmp.bicore.BmpConstants;

public class Constants extends BmpConstants {

    /**
     * Indicates what mode this build is in data wise. Prod for production servers, Test : test servers. Preprod : preproduction servers
     */
    public static enum ServerType {
        TEST, PRODUCTION, PREPRODUCTION
    }

    public static final String LOG_TAG = "portapp";
    /**
     * Prepended HTML head for web content; the go function jumps to an anchor by setting the
     * location hash.
     */
    public static final String DEFAULT_CSS_STYLES = "<head><script>function go(toAnchor){window.location.hash=toAnchor;}</script><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><style type=\"text/css\">body { font-family: sans-serif; line-height: 120%; font-size: 16px; color: #000000; background-color: transparent;; margin-bottom:0px;}div.leftmargin { left: 50px; position: absolute; }h2 { color: #444444; font-size: 20px; margin-top: 0px; margin-bottom: 4px; display: block; }p { margin-top:0px;\t}table{width:100%;margin-bottom:1.2em; margin-left:0px; position:relative;left:-2px;}td:first-child{ width:80%; }td{ background-color:#cccccc; padding:0.7em;color:white; }</style></head>";

    public static final String ALLOWED_USER_ROLE = "Application User 2";

    // Inherited debug flag, enabled for this build
    static {
        // Sets the inherited static field when this class is initialized, so the value only
        // applies once Constants has been loaded.
        DEBUG_MODE = true;
    }

    /**
     * Validity of registration
     */
    public static final long REGISTRATION_EXPIRY_TIME_MS = 15552000000L;// 180 days

    public static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";
    public static final int MAERSK_PULL_TO_CLOSE_DELAY_TIME = 200;

    // Inherited HTTPS flag, enabled for this build
    static {
        // Like the debug flag above, this overrides the inherited value only after Constants is
        // loaded.
        HTTPS_MODE = true;
    }

    /**
     * Not final, so the log type can be switched at runtime.
     */
    public static LogType LOG_TYPE = LogType.NORMAL;

    public static final String IS_DEFAULT_DATA_INITIALIZED_KEY = "data_initialized";

    public static enum LogType {
        NORMAL, DEV
    }



}
