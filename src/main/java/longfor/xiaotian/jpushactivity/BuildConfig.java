package longfor.xiaotian.jpushactivity;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.calsalia.xtmend";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "guanwang";
  public static final int VERSION_CODE = 212;
  public static final String VERSION_NAME = "3.7.5";
  public static final boolean uat = false;
  public static final boolean pre = false;
  public static final boolean release = true;
}
