/*
 * Keeps one shared PageCompleteListener so camera pages can report a successful capture or a
 * cancel message to whoever registered. Setting a listener replaces the previous one. After a
 * clear, getPageCompleteListener returns null, so callers need to check before calling it.
 */
package longfor.xiaotian.jpushactivity.camera;

public class CameraStateManger {

    public interface PageCompleteListener {
        void onTakeSuccess();

        void onCancel(String msg);
    }

    private PageCompleteListener mListener;

    /**
     * The instance is created when Holder is first loaded, which happens on the first getInstance
     * call.
     */
    static class Holder {
        private static CameraStateManger manger = new CameraStateManger();

        private Holder() {
        }
    }

    private CameraStateManger() {
    }

    public static CameraStateManger getInstance() {
        return Holder.manger;
    }

    /**
     * 设置监听
     */
    public void setPageCompleteListener(PageCompleteListener l) {
        // Only one listener is kept, so a later registration silently replaces an earlier one.
        mListener = l;
    }

    /**
     * 获取监听
     */
    public PageCompleteListener getPageCompleteListener() {
        return mListener;
    }

    /**
     * 清除监听
     * 清理之后，之前设置的监听就不能拿到值了
     */
    public void clearPageCompleteListener() {
        mListener = null;
    }
}
