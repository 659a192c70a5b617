/*
 * Declares database setup: init with a name and debug flag, and initDao pairing an entity class
 * with its DAO class under a database name.
 */
package com.calsalia.app.maia.base.biz.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface DaoService extends IProvider {

    void init(Context context, String daoName, boolean isDebug);

    void initDao(Class<?> entityClazz, Class<?> daoClazz, Context context, String daoName);
}
