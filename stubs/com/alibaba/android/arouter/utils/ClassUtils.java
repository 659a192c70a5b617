// Stand-in for arouter-api's ClassUtils: this host has no APK dex files to scan, so the generated route
// classes of a package are listed from the JVM class path instead (directories walked, jars scanned).
package com.alibaba.android.arouter.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class ClassUtils {

    /**
     * Unlike arouter-api, which reads class names from the APK's dex files, this stub ignores the
     * context and looks only at the JVM class path, listing classes that sit directly in the
     * package.
     */
    public static Set<String> getFileNameByPackageName(Context context, final String packageName)
            throws PackageManager.NameNotFoundException, IOException, InterruptedException {
        Set<String> classNames = new HashSet<>();
        String dir = packageName.replace('.', '/');
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            File file = new File(entry);
            if (file.isDirectory()) {
                File[] files = new File(file, dir).listFiles();
                if (files == null) {
                    continue;
                }
                for (File f : files) {
                    addClass(classNames, dir + "/" + f.getName());
                }
            } else if (file.isFile() && entry.endsWith(".jar")) {
                try (JarFile jar = new JarFile(file)) {
                    for (Enumeration<? extends ZipEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String name = e.nextElement().getName();
                        if (name.startsWith(dir + "/") && name.indexOf('/', dir.length() + 1) < 0) {
                            addClass(classNames, name);
                        }
                    }
                }
            }
        }
        return classNames;
    }

    private static void addClass(Set<String> classNames, String path) {
        if (path.endsWith(".class")) {
            classNames.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
        }
    }
}
