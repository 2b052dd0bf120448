package com.obsatro.mydrive.ttcloud;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obsatro.mydrive.ttcloud";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "myDriveEuProduction";
  public static final String FLAVOR_region = "myDriveEu";
  public static final String FLAVOR_backend = "production";
  public static final boolean IS_ESPRESSO = false;
  public static final String ESPRESSO_MODE = "mocked";
  public static final String GOR_SERVICES_URL = "https://api.navapp.example/gor-webapp/ws/rest/";
  public static final String NAVCLOUD_BETA_TEST_ENVIRONMENT = "solaris";
  public static final String NAVKIT_WORKER_SERVER_URL = "https://api.navservice.example/";
}
