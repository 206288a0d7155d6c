package com.galdaro;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "es.eleconomista.android.stdviewer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ElEconomistaStore";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "3.0.202011131227";
  public static final boolean SEND_CRASH_REPORTS = true;
}
