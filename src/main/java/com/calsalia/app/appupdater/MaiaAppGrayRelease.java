/*
 * Registers and unregisters this device with the gray-release service under an alias, group names
 * or both, and reports the result to a MaiaAppGrayCallback. Every public method funnels into one
 * of two private senders. Each sender checks the app key and the network, builds parameters (app
 * key, device id, optional alias and groups) and common module headers with an optional API key,
 * then POSTs to the active environment's register or delete URI. A response counts as success only
 * when it is non-null with code 0. Otherwise onFail receives an exception. The callback may be
 * null.
 */
package com.calsalia.app.appupdater;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calsalia.app.appupdater.callback.MaiaAppGrayCallback;
import com.calsalia.app.appupdater.model.AppUpdateModel;
import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.http.HttpResponse;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.core.util.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 *     应用灰度发布插件
 * </p>
 */
public
class MaiaAppGrayRelease {

	/**
	 * Taken from GlobalConfig in the constructor, and if it is empty both senders throw.
	 */
	String mAppKey;

	// 默认从清单文件里获取
	public
	MaiaAppGrayRelease() {
		mAppKey = GlobalConfig.getAppKey();
	}

	public
	void registeAlias(String alias, final MaiaAppGrayCallback callback) {
		registeAliasAndGroupsService(alias, null, callback);
	}

	public
	void registeGroups(List<String> groups, final MaiaAppGrayCallback callback) {
		registeAliasAndGroupsService(null, groups, callback);
	}

	public
	void registeAliasAndGroups(String alias, List<String> groups, final MaiaAppGrayCallback callback) {
		registeAliasAndGroupsService(alias, groups, callback);
	}

	public
	void deleteAlias(final MaiaAppGrayCallback callback) {
		// Sends only the alias flag, with no groups and without the all-groups flag.
		deleteAliasAndGroups(true, false, null, callback);
	}

	/**
	 * deleteAllGroup adds the all-groups flag. A non-empty list is sent as well.
	 */
	public
	void deleteGroups(List<String> groups, boolean deleteAllGroup, final MaiaAppGrayCallback callback) {
		deleteAliasAndGroups(false, deleteAllGroup, groups, callback);
	}

	public
	void deleteAliasAndGroups(List<String> groups, boolean deleteAllGroup, final MaiaAppGrayCallback callback) {
		deleteAliasAndGroups(true, deleteAllGroup, groups, callback);
	}

	private
	void registeAliasAndGroupsService(String alias, List<String> groups, final MaiaAppGrayCallback callback) {
		// An empty app key throws instead of reaching the callback, and this happens before the
		// network check.
		if (TextUtils.isEmpty(mAppKey)) {
			throw new IllegalArgumentException(
					"Please config the meta-data tag named MAIA_APP_KEY in your AndroidManifest.xml");
		}

		if (!check(callback)) {
			return;
		}

		HttpService httpService = RouteProvider.getInstance().getService(HttpService.class);
		Map<String, Object> params = new HashMap<>();
		params.put("appKey", mAppKey);
		params.put("deviceId", PhoneUtils.getDeviceId(GlobalConfig.getApplication()));
		// An empty alias is left out, so registeGroups sends no aliasName at all.
		if (!TextUtils.isEmpty(alias)) {
			params.put("aliasName", alias);
		}
		if (groups != null && groups.size() > 0) {
			// fastjson turns the list into a JSON array here, while the delete path puts the list
			// in unchanged.
			params.put("groupNameList", JSON.toJSON(groups));
		}
		// The API key entry is added to these common parameters only when the active environment
		// defines a non-empty key.
		Map<String, Object> modulePublic = CommonUtils.commonModuleParamsMap("1.1.0.0");
		if (!TextUtils.isEmpty(AppUpdateRequestType.get().getApiKey())) {
			modulePublic.put("X-Gaia-Api-Key", AppUpdateRequestType.get().getApiKey());
		}
		
		httpService.post(
				AppUpdateRequestType.get().getRegisterDeviceUri(), modulePublic, params,
				new HttpResponse<AppUpdateModel>() {
					@Override
					public
					void onSucceed(final AppUpdateModel result) {
						// A null result or a nonzero code is routed through this handler's own
						// onFailed, so the callback sees one failure path carrying the server
						// message.
						if (result == null) {
							onFailed(new Exception("检查灰度注册接口返回数据异常"));
							return;
						}
						if (result.getCode() != 0) {
							onFailed(new Exception(result.getMsg()));
							return;
						}
						if (callback != null) {
							callback.onSuccess();
						}
					}

					@Override
					public
					void onFailed(final Exception ex) {
						if (callback != null) {
							callback.onFail(ex);
						}
					}
				}
		);
	}

	private
	void deleteAliasAndGroups(boolean deleteAlias, boolean deleteAllGroup, List<String> groups, final MaiaAppGrayCallback callback) {
		if (TextUtils.isEmpty(mAppKey)) {
			throw new IllegalArgumentException(
					"Please config the meta-data tag named MAIA_APP_KEY in your AndroidManifest.xml");
		}

		if (!check(callback)) {
			return;
		}

		HttpService httpService = RouteProvider.getInstance().getService(HttpService.class);
		Map<String, Object> params = new HashMap<>();
		params.put("appKey", mAppKey);
		params.put("deviceId", PhoneUtils.getDeviceId(GlobalConfig.getApplication()));

		if (deleteAlias) {
			// A fixed value marks alias removal, and the alias name itself is not sent.
			params.put("aliasName", "1");
		}

		if (deleteAllGroup) {
			params.put("allGroup", "1");
		}

		if (groups != null && groups.size() > 0) {
			// Groups are sent whenever the list is non-empty, even when the all-groups flag is
			// also set.
			params.put("groupNameList", groups);
		}
		Map<String, Object> modulePublic = CommonUtils.commonModuleParamsMap("1.1.0.0");
		if (!TextUtils.isEmpty(AppUpdateRequestType.get().getApiKey())) {
			modulePublic.put("X-Gaia-Api-Key", AppUpdateRequestType.get().getApiKey());
		}
		
		httpService.post(
				AppUpdateRequestType.get().getUnregisterDeviceUri(), modulePublic, params,
				new HttpResponse<AppUpdateModel>() {
					@Override
					public
					void onSucceed(final AppUpdateModel result) {
						if (result == null) {
							onFailed(new Exception("检查灰度删除接口返回数据异常"));
							return;
						}
						if (result.getCode() != 0) {
							onFailed(new Exception(result.getMsg()));
							return;
						}
						if (callback != null) {
							callback.onSuccess();
						}
					}

					@Override
					public
					void onFailed(final Exception ex) {
						if (callback != null) {
							callback.onFail(ex);
						}
					}
				}
		);
	}

	private
	boolean check(final MaiaAppGrayCallback callback) {
		if (!PhoneUtils.isNetworkConnected()) {
			if (callback != null) {
				callback.onFail(new Exception("网络未连接"));
			}
			LogUtils.e("网络未连接");
			return false;
		}
		if (TextUtils.isEmpty(mAppKey)) {
			return false;
		}
		return true;
	}
}
