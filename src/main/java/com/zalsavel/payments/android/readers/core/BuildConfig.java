package com.zalsavel.payments.android.readers.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zalsavel.payments.android.readers.core";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 13001;
  public static final String VERSION_NAME = "1.30.1";
  public static final boolean IS_PUBLIC_BUILD = true;
  public static final boolean IS_SNAPSHOT = false;
}
