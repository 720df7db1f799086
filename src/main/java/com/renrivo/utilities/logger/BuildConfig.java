package com.renrivo.utilities.logger;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.renrivo.utilities.logger";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 233;
  public static final String VERSION_NAME = "2.2.6";
  public static final String LOG_API_VERSION_CODE = "233";
  public static final String LOG_API_VERSION_NAME = "2.2.6";
  public static final String LOG_API_UID = "YOUR_LOG_API_UID";
}
