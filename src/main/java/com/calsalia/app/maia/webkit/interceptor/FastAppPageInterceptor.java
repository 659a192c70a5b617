/*
 * Hooks into ARouter navigation to log each route's path, then always lets the navigation
 * continue. The switch singles out the jsbridge page path but takes no action for it or for any
 * other path, and an exception raised while reading or switching on the path is logged and
 * swallowed.
 */
package com.calsalia.app.maia.webkit.interceptor;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.calsalia.app.maia.base.util.LogUtils;

@Interceptor(priority = 1)
public class FastAppPageInterceptor implements IInterceptor {

    @Override
    public void init(Context context) {
        LogUtils.d("FastAppPageInterceptor|init");
    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        try {
            LogUtils.d("FastAppPageInterceptor|process|" + postcard.getPath());
            String path = postcard.getPath();
            switch (path) {
                case "/maia_jsbridge/page/jsbridge":
                    break;
                default:
            }
        } catch (Exception e) {
           LogUtils.e(e);
        }
        // Called outside the try block so the route is never left pending, even when logging or
        // the switch on a null path throws.
        callback.onContinue(postcard);
    }

}
