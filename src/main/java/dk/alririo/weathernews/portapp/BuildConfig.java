package dk.alririo.weathernews.portapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.weathernews.PortCaller";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vProduction";
  public static final int VERSION_CODE = 32;
  public static final String VERSION_NAME = "1.1";
  public static final String FILE_AUTHORITY = "com.weathernews.PortCaller.fileprovider";
}
