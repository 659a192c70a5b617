/*
 * Holds one process-wide DownFileType choice in a lazy holder singleton; it starts as local, and
 * setType replaces it.
 */
package com.calsalia.app.maia.webkit.common;

import com.calsalia.app.maia.base.common.DownFileType;

public class DownFileTypeProvider {
    /**
     * Stays local until setType is called; null is accepted and returned as is.
     */
    private DownFileType type = DownFileType.local;

    private DownFileTypeProvider() {

    }

    public DownFileType getType() {
        return type;
    }

    public void setType(DownFileType type) {
        this.type = type;
    }

    public static DownFileTypeProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {

        private static final DownFileTypeProvider INSTANCE = new DownFileTypeProvider();
    }
}
