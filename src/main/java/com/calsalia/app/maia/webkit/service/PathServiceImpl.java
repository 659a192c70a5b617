/*
 * Implements PathService as an ARouter service at BaseConstant.ServicePath.SERVICE_PATH. Most
 * calls pass straight to BridgeUtil. The only logic of its own builds a photo file path from a
 * directory and a time-based image name.
 */
package com.calsalia.app.maia.webkit.service;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.PathService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfBridge;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.io.File;

/**
 * Path服务实现
 */
@Route(path = BaseConstant.ServicePath.SERVICE_PATH)
public class PathServiceImpl implements PathService {

    /**
     * No setup is needed, and the context is ignored.
     */
    @Override
    public void init(Context context) {
    }

    @Override
    public String getPath(Activity activity, Uri uri) {
        return BridgeUtil.getPath(activity, uri);
    }

    @Override
    public String getFilePathWithoutScheme(String filepath) {
        return BridgeUtil.getFilePathWithoutScheme(filepath);
    }

    @Override
    public String getOpenResourcesAbsolutePath(String filename) {
        DirectoryTypeOfBridge typeOfPhoto = DirectoryTypeOfBridge.PHOTO;
        // The filename argument only picks the directory, through BridgeUtil with the PHOTO type.
        // The returned name comes from getImageFileName, and the two are joined with
        // File.separator, so a dir of "/x/photo" gives "/x/photo/<generated name>".
        String dir = BridgeUtil.getOpenResourcesAbsolutePath(filename, typeOfPhoto);
        // 获取图片文件名
        String fileName = BridgeUtil.getImageFileName(System.currentTimeMillis(), System.currentTimeMillis());
        return dir + File.separator + fileName;
    }
}
