package com.ec.demo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.catalogue.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavor_armv7";
  public static final int VERSION_CODE = 1964;
  public static final String VERSION_NAME = "17.00";

  public static final boolean IS_JASMINE_APP = false;
}
