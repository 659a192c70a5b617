/*
 * On TV devices, runs chmod commands in background tasks to change the permissions of the update
 * directory, its parents and the downloaded APK. A single shared instance holds the config,
 * directory and file name, so setConfig must run before either request method reads them.
 * requestReadWritePermission applies 755 from the root down to the target directory and then
 * creates it, and requestInstallPermission applies 644 to the APK file.
 */
package com.calsalia.app.appupdater;

import android.text.TextUtils;

import com.calsalia.app.maia.base.util.ExecutorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public
class AppUpdateTVPermissionProvider {
	private                  String             mDirectorPath;
	private                  String             mFileName;
	private                  AppUpdateConfig    mConfig;
	private                  List<String>       mDirectoryPaths;

	/**
	 * The holder class is initialised only on the first call, so the JVM creates exactly one
	 * shared instance then.
	 */
	public static
	AppUpdateTVPermissionProvider get() {
		return AppUpdateTVPermissionProvider.Holder.PERMISSION_PROVIDER;
	}

	private static
	class Holder {
		private static final AppUpdateTVPermissionProvider PERMISSION_PROVIDER = new AppUpdateTVPermissionProvider();
	}

	/**
	 * Caches the path and file name once. Calling getPath here also creates the directory.
	 */
	public
	AppUpdateTVPermissionProvider setConfig(AppUpdateConfig config) {
		this.mConfig = config;
		this.mDirectorPath = this.mConfig.getPath();
		this.mFileName = this.mConfig.getFilename();
		return this;
	}

	/**
	 * 读写权限
	 */
	public
	void requestReadWritePermission() {
		// Non-TV configs do nothing. mConfig must already have been set by setConfig.
		if (!mConfig.isTV()) {
			return;
		}
		ExecutorUtils.submit(
				new Runnable() {
					@Override
					public
					void run() {
						recursionDirectory();
						try {
							// The list is built child first, so walking it backwards changes
							// permissions from the root down. For example, /a/b gives /, then /a,
							// then /a/b. waitFor keeps the commands strictly one after another.
							for (int i = (mDirectoryPaths.size() - 1); i >= 0; i--) {
								//读写权限
								String strCmd = "chmod 755 " + mDirectoryPaths.get(i);
								Process process = Runtime.getRuntime().exec(strCmd);
								try {
									process.waitFor();
								}
								finally {
									process.destroy();
								}
							}
						}
						catch (Exception e) {}
						File file = new File(mDirectorPath);
						if (!file.exists()) {
							file.mkdirs();
						}
					}
				}
		);
	}

	/**
	 * 安装权限
	 */
	public
	void requestInstallPermission() {
		if (!mConfig.isTV()) {
			return;
		}
		ExecutorUtils.submit(
				new Runnable() {
					@Override
					public
					void run() {
						// Uses the directory and file name cached by setConfig, so it matches the
						// file that the config's getFilename named at that time.
						File   file   = new File(mDirectorPath, mFileName);
						String strCmd = "chmod 644 ";
						try {
							//读写权限
							strCmd = strCmd + file.getAbsolutePath();
							Process process = Runtime.getRuntime().exec(strCmd);
							try {
								process.waitFor();
							}
							finally {
								process.destroy();
							}
						}
						catch (Exception e) {}
					}
				}
		);

	}

	// 收集目标目录及其所有上级目录
	private
	void recursionDirectory() {
		// The list is reused across calls, so it is cleared to avoid holding paths from an earlier
		// config.
		if (mDirectoryPaths == null) {
			mDirectoryPaths = new ArrayList<>();
		}
		else {
			mDirectoryPaths.clear();
		}
		String tempPath = mDirectorPath;
		// getParent returns null at the root, which ends the loop. /a/b adds /a/b, /a and /.
		while (!TextUtils.isEmpty(tempPath)) {
			File file = new File(tempPath);
			if (mDirectoryPaths != null) {
				mDirectoryPaths.add(tempPath);
			}
			tempPath = file.getParent();
		}
	}
}
