/*
 * Keeps a local cache of boot advertisement images in step with the server's list, and picks which
 * one to show next. When the device is online, updataAdvertisement requests the list. On result
 * code "200", checkAdvertisement downloads each image not yet on disk, deletes the files of ads
 * dropped since the last saved response, and stores the new JSON in the "advertisementInfo"
 * preference. getShowAdv reads that saved JSON and rotates through its entries using
 * "advertisementFileIndex". getAdvFile resolves a getFileNameAdv name to a file in the download
 * directory.
 */
package longfor.xiaotian.jpushactivity.tool;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.http.HttpOpt;
import com.calsalia.app.maia.base.common.http.HttpResponse;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.core.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import longfor.xiaotian.jpushactivity.beans.AdvertisementBean;
import longfor.xiaotian.jpushactivity.common.APIConstantUtil;
import longfor.xiaotian.jpushactivity.common.App;
import longfor.xiaotian.jpushactivity.common.MaiaHelper;

public class AdvertisementUtils {
    private AdvertisementUtils() {
    }

    /**
     * Holder idiom: the instance is created on the first call to get(), and class initialization
     * guarantees this happens once.
     */
    private static class Holder {
        private static final AdvertisementUtils mInstance = new AdvertisementUtils();
    }

    public static AdvertisementUtils get() {
        return AdvertisementUtils.Holder.mInstance;
    }

    /**
     * 获取广告接口、刷新广告页图片
     */
    public void updataAdvertisement(final Context mContext, String userId, String projectCode) {
        HttpService http = MaiaHelper.getHttpService();

        Map<String, Object> params = new HashMap<>();
        params.put("userCode", userId);
        params.put("projectCode", projectCode);
        params.put("deviceScreenWidth", ScreenUtils.getScreenWidth());
        params.put("deviceScreenHeight", ScreenUtils.getScreenHeight());
        params.put("deviceModel", Build.MODEL);
        Map<String, Object> map = new HashMap<>();
        map.put("X-Gaia-Api-Key", APIConstantUtil.getGateWayKey());
        HttpOpt httpOpt = HttpOpt.createUnbind(false);
        // No request is made while offline, so the cached files and the saved JSON stay as they
        // are.
        if (PhoneUtils.isNetworkConnected()) {

            http.get(APIConstantUtil.getAdvertisementUrl(), map, params, new HttpResponse<AdvertisementBean>() {
                @Override
                public void onSucceed(AdvertisementBean r) {
                    super.onSucceed(r);
                    LogUtils.i("onSucceed: " + r.getResultCode());
                    if ("200".equals(r.getResultCode())) {
                        // The whole bean is re-serialized so it can be compared as a string with
                        // the saved copy.
                        checkAdvertisement(r, JSON.toJSONString(r));
                    }

                }
            }, httpOpt);
        }
    }

    private void checkAdvertisement(AdvertisementBean ab, String response) {

        ArrayList<AdvertisementBean.Advertisement> ads = ab.getBootAdvertisement();

        // Collects the ids of ads in the new response; saved ads whose id is absent from this list
        // have their files removed below.
        ArrayList<String> downloadedFiellNames = new ArrayList<>();
        if (ads != null && ads.size() != 0) {
            for (AdvertisementBean.Advertisement adv : ads) {
                downloadedFiellNames.add(adv.getAdGid());
                // doDownload skips ads whose file already exists, so only new images are fetched.
                doDownload(getFileNameAdv(adv), adv.getPageUrl());
            }

        }

        String savedInfo = PreferenceTool.get("advertisementInfo", "");
        if (!TextUtils.isEmpty(savedInfo)) {
            // Identical JSON means nothing changed, so return early without rewriting the
            // preference.
            if (!savedInfo.equals(response)) {
                AdvertisementBean savedAB = null;
                try {
                    // If the saved JSON cannot be parsed it is ignored: no files are removed, but
                    // the new response is still saved.
                    savedAB = JSON.parseObject(savedInfo, AdvertisementBean.class);
                } catch (Exception e) {

                }

                if (savedAB != null) {
                    ArrayList<AdvertisementBean.Advertisement> savedADs = savedAB.getBootAdvertisement();
                    if (savedADs != null) {
                        for (AdvertisementBean.Advertisement adv : savedADs) {
                            if (!downloadedFiellNames.contains(adv.getAdGid())) {
                                removeFile(getFileNameAdv(adv));
                            }
                        }
                    }
                }
            } else {
                return;
            }
        }

        // Reached when nothing was saved yet or when the response differs from the saved one.
        PreferenceTool.put("advertisementInfo", response);
        PreferenceTool.apply();

    }

    private void removeFile(String filename) {
        String path = FileUtils.getOpenDownPath(App.getInstance());
        File file = new File(path, filename);
        if (file.exists()) {
            file.delete();
        }
    }

    public void clearFiles() {
        String path = FileUtils.getOpenDownPath(App.getInstance());
        try {
            FileUtils.deleteDir(path);
        } catch (Exception e) {
            LogUtils.i(e.toString());
        }

        // With the saved JSON emptied, the next response is treated as new and getShowAdv returns
        // null.
        PreferenceTool.put("advertisementInfo", "");
        PreferenceTool.commit();
    }

    private void doDownload(String destFileName, final String url) {
        String destPathStr = FileUtils.getOpenDownPath(App.getInstance());
        final File destFile = new File(destPathStr, destFileName);
        // Skipped when the file exists or the url is empty; an offline call leaves no file, so a
        // later update tries again.
        if (!destFile.exists() && !TextUtils.isEmpty(url)) {

            HttpService http = MaiaHelper.getHttpService();
            if (PhoneUtils.isNetworkConnected()) {
                http.download(url, destFile, new HttpResponse<File>() {
                    @Override
                    public void onSucceed(File file) {
                        LogUtils.i("onSucceed: 文件下载成功：" + file.getName());
                    }
                });
            }
        }
    }

    public File getAdvFile(String filename) {
        String path = FileUtils.getOpenDownPath(App.getInstance());
        File file = new File(path, filename);
        // Returns null rather than a missing file, so callers can tell that the image is not on
        // disk yet.
        if (file.exists()) {
            return file;
        } else {
            return null;
        }
    }

    public AdvertisementBean.Advertisement getShowAdv() {
        int currentIndex = PreferenceTool.get("advertisementFileIndex", 0);
        String savedInfo = PreferenceTool.get("advertisementInfo", "");
        if (!TextUtils.isEmpty(savedInfo)) {
            AdvertisementBean savedAB = null;
            try {
                savedAB = JSON.parseObject(savedInfo, AdvertisementBean.class);
            } catch (Exception e) {

            }

            if (savedAB != null) {
                ArrayList<AdvertisementBean.Advertisement> savedADs = savedAB.getBootAdvertisement();
                if (savedADs != null && savedADs.size() != 0) {
                    // The index advances and wraps before it is read. With 3 saved ads, a stored
                    // index of 2 becomes 0, and the default 0 becomes 1.
                    if (currentIndex < savedADs.size() - 1) {
                        currentIndex += 1;
                    } else {
                        currentIndex = 0;
                    }

                    AdvertisementBean.Advertisement adv = savedADs.get(currentIndex);
                    // For any non-null ad the name is at least ".", so this check only fails for a
                    // null entry; the returned ad's file may still be absent.
                    if (!TextUtils.isEmpty(getFileNameAdv(adv))) {
                        // The new index is saved only when an ad is returned.
                        PreferenceTool.put("advertisementFileIndex", currentIndex);
                        PreferenceTool.commit();

                        return adv;
                    }
                }
            }
        }

        return null;
    }

    public String getFileNameAdv(AdvertisementBean.Advertisement adv) {
        if (adv != null) {
            // For example, id "a1" and type "png" give "a1.png"; this same name is used for
            // download, lookup and removal.
            return adv.getAdGid() + "." + adv.getImageType();
        } else {
            return "";
        }
    }
}
