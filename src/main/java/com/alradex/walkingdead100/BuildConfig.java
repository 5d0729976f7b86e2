package com.alradex.walkingdead100;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alradex.walkingdead100";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 12220;
  public static final String VERSION_NAME = "1.22";
}
