/*
 * Holds the push-message permission string as a compile-time constant.
 */
package longfor.xiaotian.jpushactivity;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.calsalia.xtmend.permission.JPUSH_MESSAGE";
  }
}
