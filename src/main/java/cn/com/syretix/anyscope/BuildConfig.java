package cn.com.syretix.anyscope;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.com.syretix.ruiaoshixun";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "all32";
  public static final int VERSION_CODE = 191228;
  public static final String VERSION_NAME = "1.20";
}
