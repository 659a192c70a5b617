package com.calsalia.app.maia.watermark.stack;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.watermark.cache.WMCache;
import com.calsalia.app.maia.watermark.common.CommonParameter;
import com.calsalia.app.maia.watermark.manager.WaterMarkActivityManager;
import com.calsalia.app.maia.watermark.model.WMCacheItemModel;
import com.calsalia.app.maia.watermark.model.WMEncryptModel;
import com.calsalia.app.maia.watermark.model.WMItemModel;
import com.calsalia.app.maia.watermark.type.WaterMarkRequestType;
import com.calsalia.app.maia.watermark.util.EncryptUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * @brief：水印堆栈记录器
 * Records which device, user and page a watermark key was shown on: push sends the record to the
 * watermark insert endpoint, with the page's texts encrypted. A record that cannot be sent stays in
 * WMCache until a later send of the same key succeeds.
 */
public class WaterMarkStack {
	private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
	private static final String HEADER_API_KEY = "X-Gaia-Api-Key";
	private static final OkHttpClient CLIENT = NBSOkHttp3Instrumentation.builderInit(new OkHttpClient.Builder());
	private static final Gson GSON = new Gson();

	private String mWMKey;
	private String mFlag;
	private final Map<String, Object> mExtendValue = new HashMap<>();
	/**
	 * The key and mask of the last record sent, so an unchanged watermark is not sent twice.
	 */
	private volatile String mLastPushed;

	public void update(String wmKey, String flag) {
		this.mWMKey = wmKey;
		this.mFlag = flag;
	}

	public void addExtendValue(Map<String, Object> values) {
		if (values != null) {
			mExtendValue.putAll(values);
		}
	}

	/**
	 * @param mask      the kind of record (0: the watermark is shown)
	 * @param isChanged true sends the record even when this key and mask were already sent
	 */
	public void push(int mask, boolean isChanged) {
		if (TextUtils.isEmpty(mWMKey)) {
			return;
		}
		final String pushed = mWMKey + "_" + mask;
		if (!isChanged && pushed.equals(mLastPushed)) {
			return;
		}
		mLastPushed = pushed;
		final WMCacheItemModel cacheItem = new WMCacheItemModel(mWMKey, mFlag, mask);
		WaterMarkRequestType type = WaterMarkRequestType.get();
		Request request = new Request.Builder().url(type.getWatermarkInsertUri())
				.header(HEADER_API_KEY, type.getApiKey())
				.post(RequestBody.create(MEDIA_TYPE_JSON, GSON.toJson(createItem(mask))))
				.build();
		CLIENT.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				LogUtils.e("watermark|push fails|" + e.getMessage());
				if (pushed.equals(mLastPushed)) {
					mLastPushed = null;
				}
				WMCache.savePreSummitData(cacheItem);
			}

			@Override
			public void onResponse(Call call, Response response) {
				response.close();
				if (response.isSuccessful()) {
					WMCache.deletePreSummitData(Collections.singletonList(cacheItem));
				} else {
					LogUtils.e("watermark|push fails|" + response.code());
					if (pushed.equals(mLastPushed)) {
						mLastPushed = null;
					}
					WMCache.savePreSummitData(cacheItem);
				}
			}
		});
	}

	private WMItemModel createItem(int mask) {
		Application app = GlobalConfig.getApplication();
		WMItemModel item = new WMItemModel();
		item.setWmKey(mWMKey);
		WMEncryptModel page = WaterMarkActivityManager.getInstance().getWMEncryptModel();
		if (page != null) {
			item.setEncryptValue(EncryptUtils.encrypt(GSON.toJson(page)));
		}
		item.setDeviceKey(PhoneUtils.getDeviceId(app));
		item.setOsVersion(Build.VERSION.RELEASE);
		item.setBrand(Build.BRAND);
		item.setModel(Build.MODEL);
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			item.setAppVersion(info.versionName);
			item.setAppBuildVersion(String.valueOf(info.versionCode));
		} catch (Exception e) {
			LogUtils.e(e);
		}
		item.setNetworkType(PhoneUtils.getNetworkType());
		item.setUserAccount(CommonParameter.userAccount);
		if (!mExtendValue.isEmpty()) {
			item.setExtendValue(new HashMap<>(mExtendValue));
		}
		item.setMarkType(String.valueOf(mask));
		item.setMarkTime(mFlag);
		return item;
	}
}
