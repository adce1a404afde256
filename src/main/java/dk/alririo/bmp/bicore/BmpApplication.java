package dk.alririo.bmp.bicore;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.widget.Toast;

import dk.alririo.bmp.bicore.httpclient.SessionHandler;
import dk.alririo.bmp.bicore.log.LogsHandler;
import dk.alririo.bmp.bicore.preferences.BICoreUserPreferences;
import dk.alririo.bmp.bicore.utils.ExtendedWikiHelper;
import dk.alririo.bmp.bicore.utils.SecurePreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * BmpApplication is the root of the BMP application the main task is to setup the the notion of context throughout the application, and
 * the main authentication handler. Application specific extension of this class is possible and required.
 *
 * It should be noted that android:name="BmpApplication" attribute needs to be added to the application tag in the manifest file.
 */
public abstract class BmpApplication extends Application implements SessionHandler
{
    // Preferences constants
    public static final String USER_ROLES_KEY = "user_roles_key";

	/**
	 * Set only in onCreate, so getInstance returns null until the platform has created the
	 * application object.
	 */
	protected static BmpApplication instance;	// instance of implemented class extending BmpApplication

	public static final String ENCRYPTION_KEY = "encryption_key";
	public static final String DB_INITIALIZED_KEY = "db_init_key";

	@SuppressLint("NewApi")
	@Override
	public void onCreate()
	{
		super.onCreate();

		// Assigned before the rest of onCreate so that anything called below can already reach the
		// instance through getInstance.
		instance = this;    // save reference to application instance for use in current context

		// Make sure that cookies are enabled
		CookieHandler.setDefault(new CookieManager());

        // The error reporting flag is written to user preferences on every start, so a value saved
        // earlier is always overwritten by the current constant.
        setAcraDisable(BmpConstants.ENABLED_ERROR_REPORTING);

        if(BmpConstants.DEBUG_MODE)
        {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .build());

            // Leaked closable detection is only requested when the Honeycomb check passes; older
            // devices get the SQLite leak check alone.
            StrictMode.setVmPolicy(BmpConstants.SUPPORTS_HONEYCOMB ? new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                        .build()
                    : new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                    .penaltyLog()
                    .build());
        }

        try
        {
            ExtendedWikiHelper.INTERNAL_IMAGES_PATH = "file://" + getMediaFilesDirectory().getPath() + "/";
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
            // Without a usable directory the path keeps its previous value and the user only sees
            // a toast; startup continues.
            Toast.makeText(this, R.string.no_external_storage_support_message, Toast.LENGTH_LONG).show();
        }
	}

	/**
	 * Initializes the application
	 */
	public void init()
	{
		// The SQLCipher native libraries are loaded only when the preferences mark the database as
		// encrypted; opening an encrypted database without this call fails.
		if(BICoreUserPreferences.getInstance().getIsDbEncrypted(this))
		{
            SQLiteDatabase.loadLibs(getApplicationContext());   // loads sqlcipher libraries needed for creating or opening an encrypted database
		}
	}

	/**
	 * Stores the current encryption key to preferences in order to be able to create or open the database
	 *
	 * @param encryptionKey
	 */
	public void setStoredEncryptionKey(String encryptionKey)
	{
		// Kept encrypted, as the database password is, not as plain text beside the database.
		SecurePreferences.getInstance(this, BmpConstants.USER_PREFERENCES, true).put(ENCRYPTION_KEY, encryptionKey);
	}

    /**
     * Sets the status of the ACRA error reporting flag
     *
     * @param enabled
     */
    @SuppressLint("CommitPrefEdits")
    public void setAcraDisable(boolean enabled)
    {
        BICoreUserPreferences.getInstance().setAcraDisable(this, enabled);
    }

	/**
	 * Returns the value of the current active certificate used in the bks keystore or -1 if non is in use
	 * @return the id of the certificate
	 */
	public int getCurrentCertificate()
	{
		return -1;
	}

	/**
	 * Returns the directory of the media files saved on the device
	 *
	 * @return the media files directory
	 * @throws FileNotFoundException
	 */
	public File getMediaFilesDirectory() throws FileNotFoundException
	{
		File result;
		// External cache is preferred, but only when storage is mounted and the cache dir exists;
		// otherwise internal cache is used.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && getExternalCacheDir() != null)
		{
			result = new File(getExternalCacheDir().getPath() + File.separator + getString(R.string.media_files_dir));
			if (!result.exists())
			{
                // The mkdir result is not checked, so the returned directory may not exist if
                // creation fails.
                result.mkdir();
			}
		}
		else if(getCacheDir() != null)
		{
			result = new File(getCacheDir().getPath() + File.separator + getString(R.string.media_files_dir));
			if (!result.exists())
			{
                result.mkdir();
			}
		}
		else
		{
			// Reached only when neither external nor internal cache directory is available.
			throw new FileNotFoundException("the current device does not have a valid SD card or internal storage space with writting permissions");
		}

		return result;
	}

	@SuppressLint("TrulyRandom")
	public SecretKey generateKey() throws NoSuchAlgorithmException
	{
		SecureRandom sr = new SecureRandom();
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		// Asks for a 256-bit AES key seeded by a fresh SecureRandom.
		kgen.init(256, sr);
		return kgen.generateKey();
	}

	public String getStoredEncryptionKey()
	{
		// Returns null when no key has been stored yet.
		return SecurePreferences.getInstance(this, BmpConstants.USER_PREFERENCES, true).getString(ENCRYPTION_KEY);
	}

	/**
	 * Convenience method for getting the version of the BMP defined in the Manifest.xml file
	 *
	 * @return the code if the version of the bmp the application is running on for unsupported BMPs 0 is returned
	 */
	@TargetApi(Build.VERSION_CODES.DONUT)
	public int getBmpVersionCode()
	{
		int bmpVersionCode = 0;
        try
        {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            if(ai.metaData != null && ai.metaData.containsKey(BmpConstants.BMP_VERSION_CODE_KEY))
            {
                // The meta-data value is read as an int; a value of another type makes getInt
                // return the default 0.
                bmpVersionCode = ai.metaData.getInt(BmpConstants.BMP_VERSION_CODE_KEY, 0);
            }
        }
        catch(PackageManager.NameNotFoundException e)
        {
            LogsHandler.logException(e);
            return bmpVersionCode;
        }

		return bmpVersionCode;
	}

	/**
	 * Convenience method for getting the version of the BMP defined in the Manifest.xml file
	 *
	 * @return the name of the version of the bmp the application is running on, "1.2" if none is defined
	 */
	public String getBmpVersion()
	{
		String bmpVersionName = "1.2";
        try
        {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            if(ai.metaData != null && ai.metaData.containsKey(BmpConstants.BMP_VERSION_NAME_KEY))
            {
                // Read as a float and turned into text, so a value of 1.5 becomes "1.5" and 2
                // becomes "2.0".
                bmpVersionName = String.valueOf(ai.metaData.getFloat(BmpConstants.BMP_VERSION_NAME_KEY));
            }
        }
        catch(PackageManager.NameNotFoundException e)
        {
            LogsHandler.logException(e);
            return bmpVersionName;
        }

		return bmpVersionName;
	}

	/**
	 * Returns the current running instance of the {@link BmpApplication}
	 *
	 * @return BmpApplication reference of the current instance
	 */
	public static BmpApplication getInstance()
	{
		return instance;
	}

    public void resetUserBasedPreferences()
    {
        // Implemented by extended classes
    }

    /**
     * Override this method in order to add application specific HTTP headers
     * WARNING: for use if other that the pre-BMP specific fields are needed
     *
     * @return a map containing the headers and their values
     */
    public Map<String, String> getHTTPHeaders()
    {
        Map<String, String> headers = new HashMap<String, String>();

        return headers;
    }

    @Override
    public boolean refreshSession()
    {
        return false; // Implemented by extended classes
    }

    public int getAppVersion()
    {
        try
        {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionCode;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            // The own package is expected to always be found, so failure is treated as fatal
            // instead of returning a default.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public String getAppVersionName()
    {
        String result = "N/A";
        try
        {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // versionName can be null when the manifest defines none, replacing the "N/A" default.
            result = packageInfo.versionName;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public String loadRawTextAsString(Context context, int resourceId)
	{
		BufferedReader reader = null;
		try
		{
			StringBuilder buf = new StringBuilder();
			InputStream json = context.getResources().openRawResource(resourceId);
			reader = new BufferedReader(new InputStreamReader(json));
			String str;
			boolean isFirst = true;
			// Lines are joined with a single newline and no newline is added after the last one,
			// so a trailing line break in the resource is dropped.
			while((str = reader.readLine()) != null)
			{
				if (isFirst)
                {
					isFirst = false;
                }
				else
                {
					buf.append('\n');
                }
				buf.append(str);
			}
			return buf.toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any failure, including a missing resource, yields null rather than an exception.
			return null;
		}
		finally
		{
			if(reader != null)
			{
				try
				{
					reader.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
