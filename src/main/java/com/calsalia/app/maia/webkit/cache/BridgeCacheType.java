package com.calsalia.app.maia.webkit.cache;

import com.calsalia.app.maia.webkit.directory.DirectoryType;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfBridge;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfUpdate;

/**
 * The kinds of cached files of a light app that a page may clear, each with its folder.
 */
public enum BridgeCacheType {
    DOWNLOAD(DirectoryTypeOfBridge.DOWNLOAD),
    PHOTO(DirectoryTypeOfBridge.PHOTO),
    ZIP(DirectoryTypeOfUpdate.ZIP),
    AUDIO(DirectoryTypeOfBridge.AUDIO),
    VIDEO(DirectoryTypeOfBridge.VIDEO);

    private final DirectoryType directoryType;

    BridgeCacheType(DirectoryType directoryType) {
        this.directoryType = directoryType;
    }

    public DirectoryType getDirectoryType() {
        return directoryType;
    }
}
