/*
 * Declares conversions from URIs or raw paths to file-system path strings, one of which needs the
 * current Activity.
 */
package com.calsalia.app.maia.base.biz.service;

import android.app.Activity;
import android.net.Uri;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface PathService extends IProvider {
    String getFilePathWithoutScheme(String uriOrPath);
    String getOpenResourcesAbsolutePath(String path);
    String getPath(Activity activity, Uri uri);
}
