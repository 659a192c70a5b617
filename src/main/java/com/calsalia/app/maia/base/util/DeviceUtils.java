/*
 * Reports external and internal storage sizes through StatFs, and system memory figures through
 * ActivityManager. The SD-card size methods try the external storage path first. They fall back to
 * the data directory when that path is unavailable or reports zero, so callers get a figure for
 * some storage rather than 0 whenever possible.
 */
package com.calsalia.app.maia.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.calsalia.app.maia.base.config.GlobalConfig;

public class DeviceUtils {
    /**
     * 根据当前系统来确定SD卡是否可用（不能完全保证，注意结合手机厂商判断） <br/>
     *
     * @return true：表示SD卡可用，false：表示SD卡不可用
     */
    public static boolean isSDCardEnableByEnvironment() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 根据当前系统获取SD卡目录路径（不能完全保证，注意结合手机厂商判断） <br/>
     *
     * @return 当前能使用的SD卡目录路径，如果为空字符串，则为不可用
     */
    public static String getSDCardPathByEnvironment() {
        // The empty string signals unavailable storage; getFsTotalSize and getFsAvailableSize
        // return 0 for it, which triggers the data-directory fallback.
        if (isSDCardEnableByEnvironment()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            return "";
        }
    }

    /**
     * SDCARD总大小 <br/>
     */
    public static long getSdCardTotalSize() {
        // 如果当前系统能够正确获取到SDCARD路径，则根据当前系统返回SDCARD信息
        long size = getFsTotalSize(getSDCardPathByEnvironment());
        // Example: with storage unmounted the path is empty, so the size is 0 and the data
        // directory's total size is returned instead.
        if (0 >= size) {
            // 当前系统无法获取SD卡信息，使用当前系统存储卡信息替代
            size = getFsTotalSize(Environment.getDataDirectory().getAbsolutePath());
        }
        return size;
    }

    /**
     * SDCARD剩余存储空间大小
     *
     * @return 剩余存储空间大小（字节）
     */
    public static long getSdCardAvailableSize() {
        // 如果当前系统能够正确获取到SDCARD路径，则根据当前系统返回SDCARD信息
        long size = getFsAvailableSize(getSDCardPathByEnvironment());
        if (0 >= size) {
            // 当前系统无法获取SD卡信息，使用当前系统存储卡信息替代
            size = getFsAvailableSize(Environment.getDataDirectory().getAbsolutePath());
        }
        return size;
    }

    /**
     * 获取当前可用内存大小（单位：字节）
     */
    public static long getAvailableMemory() {
        // Needs GlobalConfig's application to be set. getMemoryInfo fills a fresh MemoryInfo on
        // each call, so the figure is current at call time.
        ActivityManager am = (ActivityManager)GlobalConfig.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * 获取当前总内存大小（单位：字节）
     */
    public static long getTotalMemory() {
        ActivityManager am = (ActivityManager)GlobalConfig.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.totalMem;
    }

    /**
     * 获取当前设备文件系统总大小
     *
     * @param fsPath 文件系统根目录路径（如：Environment.getExternalStorageDirectory().getAbsolutePath()）
     *
     * @return 文件系统总大小（字节）
     */
    public static long getFsTotalSize(String fsPath) {
        if (TextUtils.isEmpty(fsPath))
            return 0;
        // Block size and count are held in long variables even on older releases, so the product
        // is computed in 64 bits. For example, 1,000,000 blocks of 4096 bytes give 4,096,000,000,
        // which is beyond the int range.
        StatFs stat = new StatFs(fsPath);
        long blockSize;
        long totalBlocks;
        // 使用android系统版本适配API
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        } else {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        }
        return totalBlocks * blockSize;
    }

    /**
     * 获取当前设备文件系统剩余存储空间大小 <br/>
     *
     * @param fsPath 文件系统根目录路径（如：Environment.getExternalStorageDirectory().getAbsolutePath()）
     *
     * @return 指定文件系统剩余存储空间大小（字节）
     */
    public static long getFsAvailableSize(String fsPath) {
        if (TextUtils.isEmpty(fsPath))
            return 0;
        StatFs stat = new StatFs(fsPath);
        long blockSize;
        long availableBlocks;
        // 使用android系统版本适配API
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            // Counts blocks available to applications rather than every free block; the product is
            // again computed in 64 bits.
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        return availableBlocks * blockSize;
    }
}
