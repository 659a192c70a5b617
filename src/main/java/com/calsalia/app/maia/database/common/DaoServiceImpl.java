/*
 * Looks up the greenDAO generated classes at startup and hands them to the DaoHelper singleton,
 * which builds the open helper, master and session. The package comes from the manifest meta-data
 * key MAIA_DATABASE_DAO_PACKAGE, and isDev picks the nested open helper class.
 */
package com.calsalia.app.maia.database.common;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.DaoService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.util.AppUtils;
import com.calsalia.app.maia.base.util.LogUtils;

/**
 * GreenDao 初始化服务
 *
 */
@Route(path = BaseConstant.ServicePath.SERVICE_DAO)
public class DaoServiceImpl implements DaoService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void init(Context context, String dbName, boolean isDev) {
        try {
            LogUtils.d("initGreenDao start");
            String daoPackage = (String) AppUtils.readMetaData(context, "MAIA_DATABASE_DAO_PACKAGE");

            // A missing meta-data value concatenates as "null", so the lookup throws and DaoHelper
            // is left uninitialised.
            Class<?> openHelperClazz = Class.forName(getOpenHelperClazzName(daoPackage, isDev));
            Class<?> daoMaster = Class.forName(daoPackage + ".DaoMaster");
            DaoHelper.getInstance().init(openHelperClazz, daoMaster, context, dbName);
            LogUtils.d("initGreenDao end");
        } catch (ClassNotFoundException e) {
            LogUtils.e(e);
        }
    }

    @Override
    public void initDao(Class<?> openHelperClazz, Class<?> daoMasterClazz, Context context, String dbName) {
        // Skips the meta-data lookup: the caller supplies both classes directly.
        DaoHelper.getInstance().init(openHelperClazz, daoMasterClazz, context, dbName);
    }

    /**
     * 返回 DevOpenHelper 或者 OpenHelper 的 className
     *
     * @param daoPackage DaoPackage
     * @param isDev      true 时使用 DevOpenHelper
     * @return clazzName
     */
    private String getOpenHelperClazzName(String daoPackage, boolean isDev) {
        // "$" marks a nested class's binary name: package "a.b" with isDev false gives
        // "a.b.DaoMaster$OpenHelper", which is abstract, so DaoHelper builds its own helper.
        return daoPackage + ".DaoMaster$" + (isDev ? "DevOpenHelper" : "OpenHelper");
    }
}
