package com.obsatro.mydrive;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean IS_ESPRESSO = false;
  public static final boolean SHOW_TEST_FEATURES = false;
  public static final String APPLICATION_ID = "com.obsatro.mydrive.eu";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "myDriveEuProduction";
  public static final String FLAVOR_backend = "production";
  public static final String FLAVOR_region = "myDriveEu";
  public static final int VERSION_CODE = 21600;
  public static final int VERSION_MAJOR = 2;
  public static final int VERSION_MINOR = 16;
  public static final String VERSION_NAME = "2.16.0";
  public static final String BUILD_VERSION = "2.16.0";
  public static final String NAVCLOUD_BETA_TEST_ENVIRONMENT = "solaris";
  public static final String NAVCLOUD_ENVIRONMENT = "NC-Production";
  public static final String NAVCLOUD_LIBRARY_VERSION = "20.3.5.11173";
  public static final String GIT_REVISION = "1303b585";
  public static final String TAGS = "";
}
