package coop.devtopia.dev.game;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "coop.devtopia.dev.crossed";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "1.45g";
  @Deprecated
  public static final String PACKAGE_NAME = "coop.devtopia.dev.crossed";
}
