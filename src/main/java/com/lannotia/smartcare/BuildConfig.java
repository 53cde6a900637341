package com.lannotia.smartcare;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.att.dh";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "attdhPsMPs";
  public static final int VERSION_CODE = 502;
  public static final String VERSION_NAME = "4.0.0.102";
  // Fields from product flavor: attdh
  public static final String FLAVOR_deployment = "attdh";
  // Fields from product flavor: mPs
  public static final String FLAVOR_model = "mPs";
  // Fields from product flavor: ps
  public static final String FLAVOR_oem = "ps";
}
