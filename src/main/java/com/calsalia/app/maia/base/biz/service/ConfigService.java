/*
 * Declares remote config access: initConfig with a context, syncData reporting a boolean through
 * Callback, and lookups of a value by key within a group.
 */
package com.calsalia.app.maia.base.biz.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface ConfigService extends IProvider {

    void initConfig(Context context);

    void syncData(Callback callback);

    String getParamsByKey(String key, String group);
    /**
     * Variant of getParamsByKey whose name adds a refresh of the value.
     */
    String getParamsAndRefreshByKey(String key, String group);

    public interface Callback {
        void onSucceed(boolean result);
    }
}
