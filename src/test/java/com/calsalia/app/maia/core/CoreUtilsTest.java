/*
 * Covers two core helpers: password extraction of zip packages through FileUtils, and the header
 * map CommonUtils builds for module requests. Each test works in its own temporary folder or on a
 * fresh map, so no state passes between them.
 */
package com.calsalia.app.maia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.calsalia.app.maia.core.util.CommonUtils;
import com.calsalia.app.maia.core.util.FileUtils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** The rules of the core helpers that the mini-app, offline and updater jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreUtilsTest {

    /**
     * A new folder is made for each test and removed after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Mini-app packages are password zips: the right password extracts them, a wrong or missing one fails. */
    @Test
    public void unZipFileWithPassword() throws Exception {
        File page = tmp.newFile("app.js");
        Files.write(page.toPath(), "App({})".getBytes(StandardCharsets.UTF_8));
        File zip = new File(tmp.getRoot(), "dist.ma");
        ZipParameters params = new ZipParameters();
        // AES encryption with the password given to the ZipFile below, storing the file under
        // dist/ inside the archive.
        params.setEncryptFiles(true);
        params.setEncryptionMethod(EncryptionMethod.AES);
        params.setFileNameInZip("dist/app.js");
        try (ZipFile zipFile = new ZipFile(zip, "s3cret".toCharArray())) {
            zipFile.addFile(page, params);
        }

        File wrong = new File(tmp.getRoot(), "wrong");
        // Both a wrong password and the overload with no password return false instead of
        // throwing.
        assertFalse(FileUtils.unZipFile(zip.getPath(), wrong.getPath(), "UTF-8", "nope"));
        assertFalse(FileUtils.unZipFile(zip.getPath(), wrong.getPath(), "UTF-8"));

        File out = new File(tmp.getRoot(), "out");
        assertTrue(FileUtils.unZipFile(zip.getPath(), out.getPath(), "UTF-8", "s3cret"));
        // The in-zip path is kept, so the file lands at out/dist/app.js.
        assertEquals("App({})", FileUtils.readTextFile(new File(out, "dist/app.js")));
    }

    /** Module requests add their own headers to the common ones. */
    @Test
    public void moduleParamsAreTheCommonHeadersPlusTheSdkVersionAndMutable() {
        Map<String, Object> headers = CommonUtils.commonModuleParamsMap("3.2.2.8");
        assertEquals("3.2.2.8", headers.get("maiaSDKVersion"));
        // Every common key is present, alongside the SDK version key.
        assertTrue(headers.keySet().containsAll(CommonUtils.commonParamsMap().keySet()));
        // Succeeds only if the returned map is mutable; an unmodifiable one would throw here.
        headers.put("maiaAppKey", "app1");
        assertEquals("app1", headers.get("maiaAppKey"));
    }
}
