/*
 * Declares one hook that sets up a debug kit with the Application.
 */
package com.calsalia.app.maia.base.biz.service;

import android.app.Application;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface DebugKitService extends IProvider {

    void initDebugKit(Application app);
}
