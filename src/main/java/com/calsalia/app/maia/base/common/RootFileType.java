/*
 * Resolves a root directory path for each constant from the given Application. DEFAULT uses
 * external storage when it is mounted and the app's internal files directory otherwise, while
 * SANDBOX always uses the internal files directory.
 */
package com.calsalia.app.maia.base.common;

import android.app.Application;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public enum RootFileType {
    DEFAULT {
        @Override
        public String getAbsolutePath(Application application) {
            File rootFile = null;
            // Only the exact MEDIA_MOUNTED state picks external storage; read-only, removed or any
            // other state falls back to the internal files directory.
            if (TextUtils.equals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState())) {
                rootFile = Environment.getExternalStorageDirectory();
            } else {
                rootFile = application.getFilesDir();
            }
            return rootFile.getAbsolutePath();
        }
    },
    SANDBOX {
        @Override
        public String getAbsolutePath(Application application) {
            return application.getFilesDir().getAbsolutePath();
        }
    };

    public abstract String getAbsolutePath(Application context);

}
