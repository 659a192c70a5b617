/*
 * Declares a web page overlay. initDxc takes the Application, show opens a URL with a title and
 * either a height or a width, height and gravity, and dismiss closes it. A WebPageClosedListener
 * hears when the page closes, and bindDispatchTouchEvent takes touch events passed on to it.
 */
package com.calsalia.app.maia.base.biz.service;

import android.app.Application;
import android.view.MotionEvent;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.webkit.WebPageClosedListener;

public interface DxcService extends IProvider {

     void initDxc(Application application);

     void bindDispatchTouchEvent(MotionEvent event);

     /**
      * This overload sets only the height; width and gravity are left to the implementation.
      */
     void show(String url, String title, int height, WebPageClosedListener listener);

     void show(String url, String title, int width, int height, int gravity, WebPageClosedListener listener);

    void dismiss();
}
