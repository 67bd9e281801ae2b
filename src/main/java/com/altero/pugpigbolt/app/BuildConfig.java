package com.altero.pugpigbolt.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jpi.inews";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1642155641;
  public static final String VERSION_NAME = "1.7.5";
}
