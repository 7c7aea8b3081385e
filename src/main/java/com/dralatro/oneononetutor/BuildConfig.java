package com.dralatro.oneononetutor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.dorvemex.android.fullMark.Client";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wdj";
  public static final int VERSION_CODE = 3530;
  public static final String VERSION_NAME = "1.2.0";
  public static final String CHANNEL = "wdj";
}
