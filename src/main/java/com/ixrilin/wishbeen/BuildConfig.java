package com.ixrilin.wishbeen;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixrilin.wishbeen";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "global";
  public static final int VERSION_CODE = 1102;
  public static final String VERSION_NAME = "2.5.25";
}
