package dk.alririo.bmp.bicore;

import android.net.Uri;
import android.os.Build;

import dk.alririo.bmp.bicore.config.BMPServerVersion;

/**
 * Holds constants variables and templates that are used across the BmpApplication
 */
public class BmpConstants
{
    // Logging
    public static final String BMP_LOG_TAG = "BMP";
	/**
	 * Not final, unlike the log tag above, so it can be changed at runtime.
	 */
	public static String NO_SSL_LOG_MESSAGE = "No SSL/BKS certificate attached";

	public static final String USER_PREFERENCES = "user_preferences";
	public static final String USER_PRIVATE_PREFERENCES = "user_private_preferences";

    /**
     * These flags are mutable statics so an application can change them before
     * BmpApplication.onCreate reads them.
     */
    public static boolean ENABLED_ERROR_REPORTING = false;
    public static boolean HTTPS_MODE = false;                   // default http connection
    public static int HTTPS_PORT = 443;
    public static BMPServerVersion BMP_SERVER_VERSION = BMPServerVersion.BMP_SERVER_V_1_5;      // the version of the current BMP server runing the application

    /**
     * When true, onCreate installs StrictMode policies that only log violations.
     */
    public static boolean DEBUG_MODE = true;                   // Enables/disables debug (strictmode etc.)

    // Version info for server
    public static final String BMP_VERSION_CODE_KEY = "target_bmp_code_version";
    /**
     * Both keys name meta-data entries in the application manifest read by getBmpVersionCode and
     * getBmpVersion.
     */
    public static final String BMP_VERSION_NAME_KEY = "target_bmp_name_version";

    // Content provider URI
    public static final String SCHEME = "content://";

    public static final String BMP_CONTENT_AUTHORITY = "dk.alririo.content";
    public static final Uri BMP_BASE_CONTENT_URI = Uri.parse(SCHEME + BMP_CONTENT_AUTHORITY);

    //static result errors
    public static final String NO_SESSION_KEY_ERROR = "tokenWithoutUser";
    public static final String BAD_SESSION_KEY_ERROR = "badAuthentication";

    // cookie name for current session
    public static final String SECURE_KEY = "secureKey";

    // android versions for compatibility issues
    public static boolean SUPPORTS_FROYO = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO);
    public static boolean SUPPORTS_GINGERBREAD = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD);
    public static boolean SUPPORTS_HONEYCOMB = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
    public static boolean SUPPORTS_ICE_CREAM_SANDWICH = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    public static boolean SUPPORTS_JELLYBEAN = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
    public static boolean SUPPORTS_JELLYBEAN_MR1 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
    public static boolean SUPPORTS_JELLYBEAN_MR2 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
    public static boolean SUPPORTS_KIT_KAT = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);

    public static final int LOW_DPI_STATUS_BAR_HEIGHT = 40;
    public static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 65;
    public static final int HIGH_DPI_STATUS_BAR_HEIGHT = 98;
    public static final int XHIGH_DPI_STATUS_BAR_HEIGHT = 130;

    /**
     * 600000 milliseconds, that is ten minutes.
     */
    public static final long DATABASE_UPDATE_INTERVAL = 600000;	// update interval of data set from server

    /**
     * 200 * 1024 * 1024 = 209715200 bytes; this still fits in an int.
     */
    public static int REQUIRED_STORAGE_SPACE = 200*1024*1024;
    // The actual available space, not the total
    public static long REQUIRED_AVAILABLE_SPACE = 200;

    /**
     * This enum defines the roles supported by the BMP
     */
    public enum Roles
    {
        CATALOG_MANAGER,
        MAIL_MANAGER,
        APPLICATION_USER,
        PERSONAL_CATALOG_MANAGER
    }

	public enum DialogType
	{
		MEDIA_VIEWER_NOT_FOUND,
		WAIT,
		INFO,
		INFO_ERROR,
		CONFIRMATION,
        NO_INTERNET,
        INDETERMINATE,
        PROGRESS,
        FORGOT_PASSWORD
	}
}
