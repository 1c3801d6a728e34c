package com.bridetia.phaseout;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bridetia.phaseoutfree";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "productionFree";
  public static final int VERSION_CODE = 46;
  public static final String VERSION_NAME = "3.7";
  public static final String FLAVOR_env = "production";
  public static final String FLAVOR_mode = "free";
  public static final String BANNER_UNIT_ID = "YOUR_AD_UNIT_ID";
  public static final String INTERSTITIAL_UNIT_ID = "YOUR_AD_UNIT_ID";
}
