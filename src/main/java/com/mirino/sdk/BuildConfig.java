package com.mirino.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.mirino.sdk";
  public static final String BUILD_TYPE = "release";
}
