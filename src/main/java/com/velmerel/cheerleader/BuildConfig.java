package com.velmerel.cheerleader;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.velmerel.jokes";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "jokes";
  public static final int VERSION_CODE = 10047;
  public static final String VERSION_NAME = "3.8.1";
}
