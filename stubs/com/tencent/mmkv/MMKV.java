// Stand-in for Tencent MMKV (a native key-value store that cannot load here): each store is a properties file
// <root>/<id>.properties, written again on every change. The crypt key is accepted and not applied.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MMKV {
    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;

    private static final Map<String, MMKV> OPENED = new HashMap<>();
    private static String sRootDir;

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (Exception ignored) {
            }
        }
    }

    public static String initialize(Context context) {
        if (sRootDir == null && context != null) {
            sRootDir = new File(context.getFilesDir(), "mmkv").getAbsolutePath();
        }
        return sRootDir;
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID("mmkv.default", SINGLE_PROCESS_MODE, null, null);
    }

    /**
     * The mode is ignored: stores are cached per process in OPENED and reread from disk only on
     * first open, so one process never sees another's writes, whereas MMKV's MULTI_PROCESS_MODE
     * shares them.
     */
    public static synchronized MMKV mmkvWithID(String mmapID, int mode, String cryptKey, String rootPath) {
        String root = rootPath != null ? rootPath : sRootDir;
        if (root == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        File file = new File(root, mmapID + ".properties");
        MMKV kv = OPENED.get(file.getAbsolutePath());
        if (kv == null) {
            kv = new MMKV(file);
            OPENED.put(file.getAbsolutePath(), kv);
        }
        return kv;
    }

    public synchronized boolean encode(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
        return save();
    }

    public synchronized String decodeString(String key, String defaultValue) {
        return values.getProperty(key, defaultValue);
    }

    public MMKV putString(String key, String value) {
        encode(key, value);
        return this;
    }

    public String getString(String key, String defaultValue) {
        return decodeString(key, defaultValue);
    }

    public synchronized MMKV remove(String key) {
        values.remove(key);
        save();
        return this;
    }

    public synchronized MMKV clear() {
        values.clear();
        save();
        return this;
    }

    public synchronized String[] allKeys() {
        return values.stringPropertyNames().toArray(new String[0]);
    }

    public long totalSize() {
        return file.length();
    }

    private boolean save() {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
