/*
 * Minimal greenDAO session over the given database; it registers no DAOs and ignores the identity
 * scope type.
 */
package com.calsalia.app.maia.database.testdao;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoSession extends AbstractDaoSession {
    public DaoSession(Database db, IdentityScopeType type) {
        super(db);
    }
}
