/*
 * Contract for a named subfolder that can resolve its absolute path under a caller's root name and
 * list the files in it.
 */
package com.calsalia.app.maia.webkit.directory;

import java.io.File;
import java.util.List;

public interface DirectoryType {

    public abstract String getFileName();
    public abstract String getAbsolutePath(String rootName);
    public abstract List<File> getFiles(String rootName);
}
