package com.drarilio;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.drarilio";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String ADAS_VERSION_APP = "0.0.4";
  public static final String ADAS_VERSION_BUSINESS = "test";
  public static final String ADAS_VERSION_CODE = "imei";
  public static final String ADAS_VERSION_FILE_NAME = "test-01-201604";
  public static final String ADAS_VERSION_MERCHANTID = "YOUR_MERCHANT_ID";
  public static final String ADAS_VERSION_PIC = "NV21";
}
