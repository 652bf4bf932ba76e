package com.belrovia;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belrovia.free";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "FullbodyWorkout";
  public static final int VERSION_CODE = 32;
  public static final String VERSION_NAME = "3.3.1";
}
