/*
 * Keeps per-mini-app domain whitelists for requests, uploads and downloads, and decides whether a
 * URL's scheme and host are allowed. saveWhiteLists fetches the lists over HTTP for the active
 * MiniAppRequestType environment and writes the JSON of the response data into the app's MMKV
 * store. Reads parse that JSON once per appId into an in-memory map, and every save empties that
 * map so the next read re-parses from storage. urlInWhiteList picks a list by bridge path, splits
 * it on semicolons and looks for an exact match.
 */
package com.calsalia.app.maia.webkit.mini.whitelist;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.http.HttpResponse;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.NetUtils;
import com.calsalia.app.maia.core.util.CommonUtils;
import com.calsalia.app.maia.webkit.mini.model.MiniAppWhiteListModel;
import com.calsalia.app.maia.webkit.mini.storage.MiniAppStoreFactory;
import com.calsalia.app.maia.webkit.mini.update.MiniAppRequestType;
import com.calsalia.app.maia.webkit.util.SignUtils;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 小程序白名单
 */
public class MiniAppWhiteListProvider {

    private static final String WHITE_LIST_KEY = "white_list_key";

    /**
     * Parsed whitelist per appId, filled lazily by getWhiteListData and emptied as a whole by
     * saveWhiteList; it is a plain HashMap with no locking.
     */
    private Map<String, MiniAppWhiteListModel.MiniAppWhiteListDataModel> whiteListDataModelMap;

    private MiniAppWhiteListProvider() {
        whiteListDataModelMap = new HashMap<>();
    }

    private static class MiniAppWhiteListProviderHolder {
        private static MiniAppWhiteListProvider INSTANCE = new MiniAppWhiteListProvider();
    }

    public static MiniAppWhiteListProvider getInstance() {
        return MiniAppWhiteListProviderHolder.INSTANCE;
    }

    /**
     * Returns an empty string when no parsed model exists for the app.
     */
    public String getRequestWhiteList(String appId) {
        MiniAppWhiteListModel.MiniAppWhiteListDataModel model = getWhiteListData(appId);
        if (model != null) {
            return model.getRequest();
        }
        return "";
    }

    public String getUploadWhiteList(String appId) {
        MiniAppWhiteListModel.MiniAppWhiteListDataModel model = getWhiteListData(appId);
        if (model != null) {
            return model.getUpload();
        }
        return "";
    }

    public String getDownloadWhiteList(String appId) {
        MiniAppWhiteListModel.MiniAppWhiteListDataModel model = getWhiteListData(appId);
        if (model != null) {
            return model.getDownload();
        }
        return "";
    }

    private MMKV getMMKV(String appId) {
        return MiniAppStoreFactory.getMiniAppStore(appId);
    }

    /**
     * Clears the cache for every app, not only this one, so no stale parsed entry outlives the
     * newly stored value.
     */
    private void saveWhiteList(String value, String appId) {
        whiteListDataModelMap.clear();
        getMMKV(appId).putString(WHITE_LIST_KEY, value);
    }

    private MiniAppWhiteListModel.MiniAppWhiteListDataModel getWhiteListData(String appId) {
        // Uses containsKey, so a null model is cached as well and the stored string is not parsed
        // again until the next save.
        if (whiteListDataModelMap.containsKey(appId)) {
            return whiteListDataModelMap.get(appId);
        }
        MiniAppWhiteListModel.MiniAppWhiteListDataModel model = JSONObject.toJavaObject(
                JSON.parseObject(getMMKV(appId).getString(WHITE_LIST_KEY, "")),
                MiniAppWhiteListModel.MiniAppWhiteListDataModel.class);
        whiteListDataModelMap.put(appId, model);
        return model;
    }

    public boolean urlInWhiteList(String appId, String url, String path) {
        String schemeAndHost = getSchemeAndHost(url);
        String[] whiteList = getWhiteListArray(getWhiteListData(appId, path));
        return checkUrlInWhiteList(whiteList, schemeAndHost);
    }

    /**
     * 获取对应模块的白名单
     */
    private String getWhiteListData(String appId, String path) {
        // Only the three bridge paths /api, /upload and /download map to a list; any other path
        // yields an empty string, so the URL is rejected.
        if (TextUtils.equals(path, "/api")) {
            return getInstance().getRequestWhiteList(appId);
        } else if (TextUtils.equals(path, "/upload")) {
            return getInstance().getUploadWhiteList(appId);
        } else if (TextUtils.equals(path, "/download")) {
            return getInstance().getDownloadWhiteList(appId);
        } else {
            return "";
        }
    }

    /**
     * 根据urlString 获取schemeAndHost
     */
    private String getSchemeAndHost(String urlString) {
        try {
            Uri uri = Uri.parse(urlString);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            // Port, path and query are dropped, so an entry that includes a port never matches; a
            // missing scheme or host is concatenated as the text null.
            return scheme + "://" + host;
        } catch (Exception e) {
            LogUtils.e(e);
            return "";
        }
    }

    /**
     * 获取白名单数组
     */
    private String[] getWhiteListArray(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        } else {
            return str.split(";");
        }
    }

    /**
     * 判断域名是否在白名单域名内
     */
    private boolean checkUrlInWhiteList(String[] whiteList, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (whiteList == null) {
            return false;
        }
        for (String str : whiteList) {
            // Exact, case-sensitive comparison of scheme and host, with no wildcard or subdomain
            // matching.
            if (TextUtils.equals(str, url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing without a network connection; a failed request is only logged, and the stored
     * list stays as it was.
     */
    public void saveWhiteLists(String appId) {
        if (!NetUtils.isNetworkConnected()) {
            return;
        }
        Map<String, Object> headers = CommonUtils.commonModuleParamsMap("3.2.2.8");
        String apiKey = MiniAppRequestType.get().getApiKey();
        if (!TextUtils.isEmpty(apiKey)) {
            headers.put("X-Gaia-Api-Key", apiKey);
        }

        // LinkedHashMap keeps insertion order, and sign is computed over appId and timestamp
        // before it is added, so the signature does not cover itself.
        Map<String, Object> paramMap = new LinkedHashMap<>();
        paramMap.put("appId", appId);
        paramMap.put("timestamp", System.currentTimeMillis());
        paramMap.put("sign", SignUtils.createSign(paramMap));

        HttpService httpService = RouteProvider.getInstance().getService(HttpService.class);
        httpService.post(MiniAppRequestType.get().getWhiteListUri(), headers,
                paramMap, new HttpResponse<MiniAppWhiteListModel>() {
                    @Override
                    public void onFailed(Exception e) {
                        LogUtils.e(e);
                    }

                    @Override
                    public void onSucceed(MiniAppWhiteListModel response) {
                        // Stores only the data part of the response, re-serialised as JSON, which
                        // getWhiteListData later parses as MiniAppWhiteListDataModel.
                        MiniAppWhiteListProvider.this.saveWhiteList(JSONObject.toJSONString(response.getData()), appId);
                        LogUtils.d(JSONObject.toJSONString(response));
                    }
                });
    }
}
