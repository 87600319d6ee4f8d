package com.quavatro.meelivevideo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.quavatro.meelivevideo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "full";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "0.0.0-full-full";
  public static final boolean INKE_SDK_PLAYER = false;
  public static final boolean INKE_STARSTAR_SDK = false;
  public static final boolean INKE_ATTENDLIVE_SDK = false;
  public static final boolean INKE_XIANLAI_SDK = true;
}
