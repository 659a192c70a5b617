/*
 * Sends the offline-package requests: registering a device alias or groups, deleting them, and
 * checking an app's latest version. The public register and delete methods only fix arguments and
 * forward to two private helpers. Both helpers signal onStart, stop with onFail when the network
 * is down, and build a body from the device id and app key. They add the X-Gaia-Api-Key header
 * when one is configured, post, and turn a null result or a nonzero code into onFail. The version
 * check follows a similar path, reports its failures through WebkitSharp and calls its callback
 * without a null check.
 */
package com.calsalia.app.maia.webkit.offline;

import android.text.TextUtils;

import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.http.HttpOpt;
import com.calsalia.app.maia.base.common.http.HttpResponse;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.NetUtils;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.core.util.CommonUtils;
import com.calsalia.app.maia.webkit.common.WebkitSharp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>desc:    离线包工具类</p>
 */
public final class BridgeOffLineUtils {

    /**
     * 设置别名
     * @param appKey 快应用key
     * @param aliasName 别名
     */
    public static void registerAlias(String appKey,String aliasName, BridgeOffLineRegisterDeviceCallback callback){
        // Passes null groups, so apart from the device fields the body holds only aliasName, and
        // nothing at all when aliasName is null or empty.
        registerAliasAndGroupsService(appKey, aliasName, null, callback);
    }

    /**
     * 设置分组
     * @param appKey 快应用key
     * @param groups 分组
     */
    public static void registerGroups(String appKey,List<String> groups, BridgeOffLineRegisterDeviceCallback callback){
        registerAliasAndGroupsService(appKey, null, groups, callback);
    }
    
    /**
     * 删除别名
     * @param appKey 快应用key
     */
    public static void deleteAlias(String appKey, BridgeOffLineDeleteDeviceCallback callback){
        // deleteAlias true, deleteAllGroup false and null groups, so the body targets only the
        // alias.
        deleteAliasAndGroups(appKey, true, false, null, callback);
    }

    /**
     * 删除分组
     * @param appKey 快应用key
     * @param groups 分组
     */
    public static void deleteGroups(String appKey,List<String> groups, BridgeOffLineDeleteDeviceCallback callback){
        // deleteAlias is false, so with a null or empty groups list the request carries no
        // deletion target, only deviceId and fastAppKey.
        deleteAliasAndGroups(appKey, false, false, groups, callback);
    }

    /**
     * 删除别名和分组
     * @param appKey 快应用key
     * @param groups 分组
     */
    public static void deleteAliasAndGroups(String appKey,List<String> groups, BridgeOffLineDeleteDeviceCallback callback){
        // Same flags as deleteAlias but also forwards groups, so one request removes the alias and
        // the listed groups.
        deleteAliasAndGroups(appKey, true, false, groups, callback);
    }

    /**
     * 删除所有分组
     * @param appKey 快应用key
     */
    public static void deleteAllGroups(String appKey, BridgeOffLineDeleteDeviceCallback callback){
        // deleteAllGroup true sends the allGroup marker instead of a list, so no group names are
        // needed.
        deleteAliasAndGroups(appKey, false, true, null, callback);
    }

    /**
     * 删除别名以及所有分组
     * @param appKey 快应用key
     */
    public static void deleteAliasAndAllGroups(String appKey, BridgeOffLineDeleteDeviceCallback callback){
        // Both flags true, so the body holds the aliasName and allGroup markers, each set to "1".
        deleteAliasAndGroups(appKey, true, true, null, callback);
    }

    /**
     * Each field enters the body only when non-empty, so registerAlias and registerGroups differ
     * only in which argument is null.
     */
    private static void registerAliasAndGroupsService(String appKey,String aliasName, List<String> groups, BridgeOffLineRegisterDeviceCallback callback){
        if (callback != null) {
            // onStart fires before the network check, so a callback sees onStart and then onFail
            // even when no request is sent.
            callback.onStart();
        }
        // Returns early without posting, so neither onSucceed nor onFailed below runs in this
        // case.
        if (!PhoneUtils.isNetworkConnected()) {
            if (callback != null) {
                callback.onFail(new Exception("网络未连接"));
            }
            return;
        }

        Map<String,Object> params = new HashMap<>();
        // A null or empty device id is left out rather than sent as a blank value.
        String deviceId = PhoneUtils.getDeviceId(GlobalConfig.getApplication());
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("deviceId",deviceId);
        }
        if (!TextUtils.isEmpty(appKey)){
            params.put("fastAppKey",appKey);
        }

        if (!TextUtils.isEmpty(aliasName)) {
            params.put("aliasName",aliasName);
        }

        if (groups != null && groups.size() > 0) {
            params.put("groupNameList",groups);
        }

        // Register starts its headers from the common module parameters, while the delete helper
        // starts from an empty map; only the API key header is shared.
        Map<String,Object> headerMaps = CommonUtils.commonModuleParamsMap("3.2.2.8");
        String apiKey = BridgeOffLineRequestType.get().getApiKey();
        if (!TextUtils.isEmpty(apiKey)) {
            headerMaps.put("X-Gaia-Api-Key", apiKey);
        }

        // The result arrives through HttpResponse, and each path below ends in a single onFail or
        // onSuccess; with a null callback the outcome is dropped.
        RouteProvider.getInstance().getService(HttpService.class).post(BridgeOffLineRequestType.get().getRegisterDeviceUri(), headerMaps, params, new HttpResponse<BridgeOffLineRegisterDeviceModel>() {
            @Override
            public void onSucceed(BridgeOffLineRegisterDeviceModel result) {
                if (result == null){
                    if (callback != null) {
                        callback.onFail(new Exception(BridgeOffLineRequestType.get().getRegisterDeviceUri() + " 接口返回数据异常"));
                    }
                    return;
                }

                // A non-null body with any nonzero code counts as a failure, and its msg becomes
                // the exception text.
                if (result.getCode() != 0) {
                    if (callback != null) {
                        callback.onFail(new Exception(result.getMsg()));
                    }
                    return;
                }

                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (callback != null) {
                    callback.onFail(e);
                }
            }
        });
    }

    /**
     * deleteAlias and deleteAllGroup are flags, not values; groups is read only when
     * deleteAllGroup is false.
     */
    private static void deleteAliasAndGroups(String appKey, boolean deleteAlias, boolean deleteAllGroup, List<String> groups, BridgeOffLineDeleteDeviceCallback callback){

        if (callback != null) {
            callback.onStart();
        }
        if (!PhoneUtils.isNetworkConnected()) {
            if (callback != null) {
                callback.onFail(new Exception("网络未连接"));
            }
            return;
        }

        Map<String,Object> params = new HashMap<>();
        String deviceId = PhoneUtils.getDeviceId(GlobalConfig.getApplication());
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("deviceId",deviceId);
        }
        if (!TextUtils.isEmpty(appKey)){
            params.put("fastAppKey",appKey);
        }

        if (deleteAlias) {
            // Sends the marker "1" in aliasName rather than a real name; this helper is never
            // given alias text.
            params.put("aliasName","1");
        }

        // allGroup takes precedence over groups: when it is true, any list passed in is ignored.
        // For example, deleteAliasAndGroups sends groupNameList, but deleteAliasAndAllGroups never
        // does.
        if (deleteAllGroup) {
            params.put("allGroup","1");
        } else {
            if (groups != null && groups.size() > 0) {
                params.put("groupNameList",groups);
            }
        }

        Map<String,Object> headerMaps = new HashMap<>();
        String apiKey = BridgeOffLineRequestType.get().getApiKey();
        if (!TextUtils.isEmpty(apiKey)) {
            headerMaps.put("X-Gaia-Api-Key", apiKey);
        }

        RouteProvider.getInstance().getService(HttpService.class).post(BridgeOffLineRequestType.get().getDeleteDeviceUri(), headerMaps, params, new HttpResponse<BridgeOffLineDeleteDeviceModel>() {
            @Override
            public void onSucceed(BridgeOffLineDeleteDeviceModel result) {
                if (result == null){
                    if (callback != null) {
                        callback.onFail(new Exception(BridgeOffLineRequestType.get().getDeleteDeviceUri() + " 接口返回数据异常"));
                    }
                    return;
                }

                if (result.getCode() != 0) {
                    if (callback != null) {
                        callback.onFail(new Exception(result.getMsg()));
                    }
                    return;
                }

                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (callback != null) {
                    callback.onFail(e);
                }
            }
        });
    }

    /**
     * 检查快应用版本是否需要更新
     * @param offlineParams 离线包参数
     * @param callback 检查结果回调
     */
    public static void checkVersionUpdate(String offlineParams, final BridgeOffLineCheckVersionCallback callback) {

        // Parsing may yield null; both null and invalid data end in onFail before any report or
        // request.
        final BridgeLocalOfflineModel localOfflineModel = BridgeLocalOfflineModel.parse(offlineParams);

        if (localOfflineModel == null || !localOfflineModel.isValidData()) {
            //参数不合法
            callback.onFail(new Exception("不是合法的快应用Url"));
            return;
        }
        // Reached only with valid params, so the WebkitSharp events are always keyed by a
        // validated app key.
        WebkitSharp.maiaFAppCheck(localOfflineModel.getAppKey());

        // Uses NetUtils, where the register and delete helpers use PhoneUtils; the failure is
        // reported with NET_NO_CONNECT's status and message before onFail is called.
        if (!NetUtils.isNetworkConnected()) {
            //网络未连接
            WebkitSharp.maiaFAppCheckFail(localOfflineModel.getAppKey(),"network",BridgeOffLineStatus.NET_NO_CONNECT.getStatus(),BridgeOffLineStatus.NET_NO_CONNECT.getMessage());
            callback.onFail(new Exception("网络未连接"));
            return;
        }

        Map<String,Object> headerMap = CommonUtils.commonModuleParamsMap("3.2.2.8");
        String apiKey = BridgeOffLineRequestType.get().getApiKey();
        if (!TextUtils.isEmpty(apiKey)) {
            headerMap.put("X-Gaia-Api-Key", apiKey);
        }

        Map<String,Object> params = new HashMap<>();
        String deviceId = PhoneUtils.getDeviceId(GlobalConfig.getApplication());
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("deviceId",deviceId);
        }
        params.put("fastAppKey",localOfflineModel.getAppKey());
        // versionCode is always sent as the string "0", so the request does not depend on any
        // locally installed version.
        params.put("versionCode",String.valueOf(0));

        // Unlike the register and delete helpers, this post passes an extra
        // HttpOpt.createUnbind(false) option.
        RouteProvider.getInstance().getService(HttpService.class).post(BridgeOffLineRequestType.get().getCheckVersionUpdateUri(), headerMap, params, new HttpResponse<BridgeOffLineCheckVersionModel>() {
            @Override
            public void onSucceed(BridgeOffLineCheckVersionModel result) {
                // A null result and a nonzero code both become CHECK_UPDATE_RETURN_DATA_ERROR;
                // here onFail runs before the report, the reverse of the order in onFailed.
                if (result == null || result.getCode() != 0){
                    callback.onFail(new Exception(BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR.getMessage()));
                    WebkitSharp.maiaFAppCheckFail(localOfflineModel.getAppKey(),"other",BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR.getStatus(),BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR.getMessage());
                    return;
                }

                BridgeOffLineCheckVersionModel.CheckVersionDataModel dataModel = result.getData();
                if (dataModel == null){
                    callback.onFail(new Exception(BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR.getMessage()));
                    WebkitSharp.maiaFAppCheckFail(localOfflineModel.getAppKey(),"other",BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR.getStatus(),BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR.getMessage());
                    return;
                }
                // Only the version code from data reaches the caller; the rest of the response is
                // not passed on.
                callback.onSuccess(dataModel.getVersionCode());
            }

            @Override
            public void onFailed(Exception e) {
                // The exception passed to onFail carries CHECK_UPDATE_REQUEST_FAIL's message
                // instead of e, so the caller never sees the transport error itself.
                WebkitSharp.maiaFAppCheckFail(localOfflineModel.getAppKey(),"other",BridgeOffLineStatus.CHECK_UPDATE_REQUEST_FAIL.getStatus(),BridgeOffLineStatus.CHECK_UPDATE_REQUEST_FAIL.getMessage());
                callback.onFail(new Exception(BridgeOffLineStatus.CHECK_UPDATE_REQUEST_FAIL.getMessage()));
            }
        }, HttpOpt.createUnbind(false));
    }


}
