/*
 * Routes the back key to a pluggable handler. When a back key is released in this layout's
 * dispatch path, KeyCodeBack.doAction decides whether the event counts as consumed. Every other
 * key event, including the back key press, goes through normal RelativeLayout dispatch.
 */
package com.calsalia.app.maia.webkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * Description: 监听返回键
 */
public class RelativeLayoutForKeyEvent extends RelativeLayout {

    private KeyCodeBack mKeyCodeBack;

    public RelativeLayoutForKeyEvent(Context context) {
        super(context);
    }

    public RelativeLayoutForKeyEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutForKeyEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RelativeLayoutForKeyEvent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release is intercepted, and the handler's result is returned unchanged, so
        // false lets the caller apply its default back handling.
        if (event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return mKeyCodeBack.doAction();
        }
        return super.dispatchKeyEvent(event);
    }

    public void setKeyCodeBack(KeyCodeBack keyCodeBack) {
        this.mKeyCodeBack = keyCodeBack;
    }

    public interface KeyCodeBack {

        /**
         * 执行返回键
         *
         * @return true：自定义返回；fasle：返回键响应默认实现
         */
        boolean doAction();
    }
}
