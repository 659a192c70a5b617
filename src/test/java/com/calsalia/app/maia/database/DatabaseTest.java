package com.calsalia.app.maia.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calsalia.app.maia.biz.container.Maia;
import com.calsalia.app.maia.database.common.DaoHelper;
import com.calsalia.app.maia.database.testdao.DaoMaster;
import com.calsalia.app.maia.database.testdao.DaoSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Database: the DAO service opens a greenDAO session with the debug helper and with the release (abstract) one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseTest {

    /** The app names its generated DAO package in the manifest; the debug flag picks the helper. */
    private DaoSession open(boolean isDebug, String name) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo
                .metaData.putString("MAIA_DATABASE_DAO_PACKAGE", DaoMaster.class.getPackage().getName());
        Maia.getInstance().init(app, isDebug).enableDB(name);
        return DaoHelper.getInstance().getDaoSession();
    }

    private void assertNoteTableWorks(DaoSession session, String name) {
        // the session is the one just opened, not one left from an earlier init
        assertTrue(((SQLiteDatabase) session.getDatabase().getRawDatabase()).getPath().endsWith(name));
        session.getDatabase().execSQL("INSERT INTO NOTE (TEXT) VALUES (?)", new Object[]{"hello"});
        try (Cursor c = session.getDatabase().rawQuery("SELECT TEXT FROM NOTE", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("hello", c.getString(0));
        }
    }

    @Test
    public void debugHelperOpensSession() {
        assertNoteTableWorks(open(true, "dev.db"), "dev.db");
    }

    @Test
    public void releaseHelperOpensSession() {
        assertNoteTableWorks(open(false, "release.db"), "release.db");
    }
}
