package jp.co.welrirel.android.shoemconfig;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.co.welrirel.android.shoemconfig2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "shoemconfig2";
  public static final int VERSION_CODE = 10014000;
  public static final String VERSION_NAME = "10.01.40.00";
}
