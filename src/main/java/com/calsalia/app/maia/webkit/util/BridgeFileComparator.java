/*
 * Orders files newest first by last-modified time, so sorting with the shared INSTANCE puts the
 * most recently changed file at index 0.
 */
package com.calsalia.app.maia.webkit.util;

import java.io.File;
import java.util.Comparator;

/**
 * 按文件修改时间倒序排列
 */
public final class BridgeFileComparator implements Comparator<File> {
    public static final BridgeFileComparator INSTANCE = new BridgeFileComparator();

    private BridgeFileComparator() {}

    @Override
    public int compare(File o1, File o2) {
        return Long.compare(o2.lastModified(), o1.lastModified());
    }
}
