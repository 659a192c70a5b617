/*
 * Holds no state; getInstance returns a new object on every call.
 */
package longfor.xiaotian.jpushactivity.beans;

public class ReloadWrap {
    public static ReloadWrap getInstance() {
        return new ReloadWrap();
    }
    private ReloadWrap() {
    }
}
