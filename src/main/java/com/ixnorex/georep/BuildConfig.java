package com.ixnorex.georep;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixnorex.georep.flashoneview";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flashoneview";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.8";
  // Fields from product flavor: flashoneview
  public static final String ADMIN_URL = "https://www.portal.example/mobile/";
  public static final String APP_DEF_NAME = "Field Portal";
  public static final String APP_URI = "android-app://com.ixnorex.georep.flashoneview/http/host/path";
  public static final String BASE_URL = "https://www.portal.example/appservices/index.php/";
}
