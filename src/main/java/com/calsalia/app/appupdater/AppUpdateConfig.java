/*
 * Holds the settings for downloading and installing an app update, such as the download location,
 * notification options, the FileProvider authority, resume and re-download flags and an MD5
 * checksum, and carries them between Android components as a Parcelable. The Parcel constructor
 * and writeToParcel handle the fields in the same order, so a new field must go in the same
 * position in both. getPath fills in a default directory under a root chosen by API level and
 * creates that directory as a side effect. getFilename falls back to a fixed name when none is
 * set.
 */
package com.calsalia.app.appupdater;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.AppUtils;
import com.calsalia.app.maia.core.util.FileUtils;

import java.io.File;

public
class AppUpdateConfig
		implements Parcelable {
	/**
	 * Used only as the last segment of the default download directory that getPath builds when no
	 * path was set.
	 */
	private String  mAppKey;
	private boolean mIsTV;
	private String  mUrl;
	private String  mPath;
	private String  mFilename;
	private boolean isShowNotification        = true;// 是否显示进度通知栏
	private boolean isInstallApk              = true;// 是否安装apk
	private int     mNotificationIcon;   // 通知图标
	/**
	 * Defaults to 102 and travels through the Parcel like every other field.
	 */
	private int     mNotificationId           = 102;  // 通知id(唯一,要不然就会被覆盖)
	private String  mChannelId;   // 渠道id
	private String  mChannelName;   // 渠道名称.
	private String  mAuthority;     // FileProvider的authority
	private boolean isReDownload              = true;// 该地址下目标文件是否重新下载
	private boolean isShowPercentage          = true;// 是否显示下载百分比提示
	private boolean isBreakpointDown          = true;  // 是否使用断点续传下载

	// 下载文件的MD5校验码
	private String fileMd5Checksum;

	public AppUpdateConfig() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Each boolean travels as one
	 * byte, and any nonzero byte means true.
	 */
	protected
	AppUpdateConfig(Parcel in) {
		mAppKey = in.readString();
		mIsTV = in.readByte() != 0;
		mUrl = in.readString();
		mPath = in.readString();
		mFilename = in.readString();
		isShowNotification = in.readByte() != 0;
		isInstallApk = in.readByte() != 0;
		mNotificationIcon = in.readInt();
		mNotificationId = in.readInt();
		mChannelId = in.readString();
		mChannelName = in.readString();
		mAuthority = in.readString();
		isReDownload = in.readByte() != 0;
		isShowPercentage = in.readByte() != 0;
		isBreakpointDown = in.readByte() != 0;
		fileMd5Checksum = in.readString();
	}

	/**
	 * The write order here must match the read order in the Parcel constructor, or fields would be
	 * read into the wrong members.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mAppKey);
		dest.writeByte((byte) (mIsTV ? 1 : 0));
		dest.writeString(mUrl);
		dest.writeString(mPath);
		dest.writeString(mFilename);
		dest.writeByte((byte) (isShowNotification ? 1 : 0));
		dest.writeByte((byte) (isInstallApk ? 1 : 0));
		dest.writeInt(mNotificationIcon);
		dest.writeInt(mNotificationId);
		dest.writeString(mChannelId);
		dest.writeString(mChannelName);
		dest.writeString(mAuthority);
		dest.writeByte((byte) (isReDownload ? 1 : 0));
		dest.writeByte((byte) (isShowPercentage ? 1 : 0));
		dest.writeByte((byte) (isBreakpointDown ? 1 : 0));
		dest.writeString(fileMd5Checksum);
	}

	@Override
	public int describeContents() {
		// Returns 0 because none of the flattened fields is a file descriptor.
		return 0;
	}

	/**
	 * Parcelable looks up this CREATOR to rebuild instances, and it routes through the protected
	 * Parcel constructor.
	 */
	public static final Creator<AppUpdateConfig> CREATOR = new Creator<AppUpdateConfig>() {
		@Override
		public AppUpdateConfig createFromParcel(Parcel in) {
			return new AppUpdateConfig(in);
		}

		@Override
		public AppUpdateConfig[] newArray(int size) {
			return new AppUpdateConfig[size];
		}
	};

	public String getAppKey() {
		return mAppKey;
	}

	public
	void setAppKey(String appKey) {
		mAppKey = appKey;
	}

	/**
	 * Returns the same field as isTV().
	 */
	public
	boolean isIsTV() {
		return mIsTV;
	}

	public
	void setIsTV(boolean isTV) {
		mIsTV = isTV;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public void setPath(String path) {
		this.mPath = path;
	}

	public void setFilename(String filename) {
		this.mFilename = filename;
	}

	public boolean isShowNotification() {
		return isShowNotification;
	}

	public void setShowNotification(boolean showNotification) {
		isShowNotification = showNotification;
	}

	public boolean isInstallApk() {
		return isInstallApk;
	}

	public void setInstallApk(boolean installApk) {
		isInstallApk = installApk;
	}

	public int getNotificationIcon() {
		return mNotificationIcon;
	}

	public void setNotificationIcon(int notificationIcon) {
		this.mNotificationIcon = notificationIcon;
	}

	public int getNotificationId() {
		return mNotificationId;
	}

	public void setNotificationId(int notificationId) {
		this.mNotificationId = notificationId;
	}

	public String getChannelId() {
		return mChannelId;
	}

	public void setChannelId(String channelId) {
		this.mChannelId = channelId;
	}

	public String getChannelName() {
		return mChannelName;
	}

	public void setChannelName(String channelName) {
		this.mChannelName = channelName;
	}

	public String getAuthority() {
		return mAuthority;
	}

	public void setAuthority(String authority) {
		this.mAuthority = authority;
	}

	public boolean isReDownload() {
		return isReDownload;
	}

	public void setReDownload(boolean reDownload) {
		isReDownload = reDownload;
	}

	public boolean isShowPercentage() {
		return isShowPercentage;
	}

	public void setShowPercentage(boolean showPercentage) {
		isShowPercentage = showPercentage;
	}

	public boolean isBreakpointDown() {
		return isBreakpointDown;
	}

	public void setBreakpointDown(boolean breakpointDown) {
		isBreakpointDown = breakpointDown;
	}

	public
	String getFileMd5Checksum() {
		return fileMd5Checksum;
	}

	public
	void setFileMd5Checksum(final String fileMd5Checksum) {
		this.fileMd5Checksum = fileMd5Checksum;
	}

	/**
	 * An empty path is replaced by root/AppUpdater/appKey and stored, so later calls reuse it even
	 * if the app key changes afterwards. For example, root /r with app key k gives
	 * /r/AppUpdater/k. A null app key becomes the text "null" in the path. The directory is
	 * created if it is missing.
	 */
	public String getPath() {
		if (TextUtils.isEmpty(mPath)) {
			this.mPath =
					getRootAbsolutePath() + File.separator + "AppUpdater" + File.separator + mAppKey;
		}
		File file = new File(mPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return mPath;
	}

	public String getFilename() {
		// Null or empty falls back to AppUpdater.apk, which is not stored back into mFilename.
		if (TextUtils.isEmpty(mFilename)) {
			return "AppUpdater.apk";
		}
		return mFilename;
	}

	private
	String getRootAbsolutePath() {
		// Uses the phone root only above Android 10 (API 29). API 29 and lower use the sdcard root
		// plus a package-name folder.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
			return getRootPathOnPhone();
		}
		else {
			return getRootPathOnSdcard();
		}
	}

	private
	String getRootPathOnSdcard() {
		String packageName = AppUtils.getPackageName(GlobalConfig.getApplication());
		// Without a package name the root is used alone, and otherwise the package name is
		// appended as a subfolder.
		return TextUtils.isEmpty(packageName) ?
				FileUtils.getRootPath(GlobalConfig.getApplication()).getAbsolutePath() :
				FileUtils.getRootPath(GlobalConfig.getApplication()).getAbsolutePath() + File.separator + packageName;
	}

	private
	String getRootPathOnPhone() {
		return FileUtils.getRootPathOnPhone(GlobalConfig.getApplication()).getAbsolutePath();
	}

	/**
	 * Returns the same field as isIsTV().
	 */
	public
	boolean isTV() {
		return mIsTV;
	}
}
