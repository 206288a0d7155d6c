package com.galdaro.mas.android.library;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galdaro.mas.android.library";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "4.0.4";
  public static final String MAS_SURVEYS_URL = "http://events.vendor.example/devicerequest/rest/appprefs";
  public static final String MAS_NOTIFICATION_URL = "http://events.vendor.example/devicerequest/notificationparameters/";
  public static final String DEFAULT_SERVICE_URL = "http://events.vendor.example/registrareventos";
  public static final int EXPIRED_TIME_SESSION = 60000;
}
