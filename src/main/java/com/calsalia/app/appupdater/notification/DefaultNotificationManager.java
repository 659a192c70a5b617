/*
 * Shows download state in the system notification bar under one notification id, so each stage
 * replaces the one before it. init copies the config into fields and fills in defaults. The start
 * stage creates the channel on Android O and later, and the later stages post into that channel.
 * Every notification is built by buildNotification, which marks it ongoing; the finish and error
 * stages then overwrite the flags with auto-cancel so the user can dismiss them, and add a tap
 * action that either opens the installer for the package or restarts the download service.
 */
package com.calsalia.app.appupdater.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.king.app.updater.util.AppUtils;
import com.calsalia.app.appupdater.AppUpdateConfig;
import com.calsalia.app.appupdater.R;
import com.calsalia.app.appupdater.service.AppUpdaterDownloadService;

import java.io.File;

/**
 * 更新下载进度通知栏：默认样式
 */
public class DefaultNotificationManager extends AppUpdaterNotificationManager{
    /**
     * 是否显示通知
     */
    private boolean isShowNotification;

    /**
     * 安装时是否显示百分比
     */
    private boolean isShowPercentage;

    /**
     * notifyId
     */
    private int notifyId;

    /**
     * 通知栏渠道
     */
    private String channelId;

    /**
     * 通知栏渠道名称
     */
    private String channelName;

    /**
     * 通知栏图标
     */
    private int notificationIcon;

    /**
     * 下载失败是否可以重新下载
     */
    private boolean isReDownload;

    /**
     * 下载完成是否提示安装
     */
    private boolean isInstallApk;

    /**
     * 适配 FileProvider
     */
    private String authority;

    @Override
    public void init(Context context, AppUpdateConfig config) {
        // super.init must run first, because getContext below reads the context it stores.
        super.init(context, config);
        // 通知栏展示
        isShowNotification = config.isShowNotification();
        // 通知栏id
        notifyId = config.getNotificationId();
        // Below Android O, channelId and channelName stay null; NotificationCompat does not use
        // channels there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 通知栏渠道
            channelId = TextUtils.isEmpty(config.getChannelId()) ? "0x66" : config.getChannelId();
            // 通知栏渠道 名称
            channelName = TextUtils.isEmpty(config.getChannelName()) ? "AppUpdater" : config.getChannelName();
        }
        // 通知栏图标 默认应用图标
        if(config.getNotificationIcon() <= 0) {
            // An id of zero or less means no icon was configured, so the app's own icon is used
            // instead; a notification cannot be posted without a small icon.
            notificationIcon = AppUtils.INSTANCE.getAppIcon(getContext());
        } else {
            notificationIcon = config.getNotificationIcon();
        }
        // 安装时是否显示百分比
        isShowPercentage = config.isShowPercentage();
        // 下载错误是否可以重新下载
        isReDownload = config.isReDownload();
        // 下载完成是否提示安装
        isInstallApk = config.isInstallApk();
        // 适配 FileProvider
        if (TextUtils.isEmpty(config.getAuthority())) {
            // With no authority configured, the default is the package name plus ".fileProvider",
            // e.g. com.example.app.fileProvider; the manifest's provider must declare the same
            // string, or getUriForFile throws when the finish notification is built.
            authority = getContext().getPackageName() + ".fileProvider";
        } else {
            authority = config.getAuthority();
        }
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public void showStartNotification() {
        // When notifications are disabled, even the string resource lookups are skipped.
        if(isShowNotification) {
            showStartNotification(notifyId, channelId, channelName, notificationIcon,
                    getContext().getString(R.string.app_updater_start_notification_title),
                    getContext().getString(R.string.app_updater_start_notification_content));
        }
    }

    /**
     * 下载通知 开始
     * @param notifyId
     * @param channelId
     * @param channelName
     * @param smallIcon
     * @param title
     * @param content
     */
    public void showStartNotification(int notifyId, String channelId, String channelName, int smallIcon, CharSequence title, CharSequence content) {
        // The public overload checks the flag again because callers can reach it directly with
        // their own ids and text.
        if(isShowNotification) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created only here, so on Android O and later this start call has
                // to come before progress, finish or error; creating it again with the same id
                // does not reset the existing channel.
                createNotificationChannel(channelId, channelName);
            }
            NotificationCompat.Builder builder = buildNotification(channelId, smallIcon, title, content);
            // Auto-cancel is off, so tapping the start notification does not remove it while the
            // download runs.
            builder.setAutoCancel(false);
            notifyNotification(notifyId, builder.build());
        }
    }

    @Override
    public void showProgressNotification(int progress, int max) {
        if(isShowNotification) {
            // 百分比
            String percentageStr = Math.round(progress * 1.0f / max * 100f) + "%";
            // 正在下载...
            String progressContent = getContext().getString(R.string.app_updater_progress_notification_content);
            // 下载进度百分比文字
            String content = isShowPercentage ? progressContent + percentageStr : progressContent;
            // The percentage is progress divided by max as a float and then rounded: 512 of 2048
            // gives 0.25 × 100 = 25, so the content is the progress string plus "25%". Without
            // isShowPercentage only the plain string is shown, and max must be positive for the
            // division to give a percentage.
            showProgressNotification(notifyId, channelId, notificationIcon,
                    getContext().getString(R.string.app_updater_progress_notification_title), content, progress, max);
        }
    }

    /**
     * 下载中通知
     * @param notifyId
     * @param channelId
     * @param smallIcon
     * @param title
     * @param content
     * @param current
     * @param max
     */
    public void showProgressNotification(int notifyId, String channelId, int smallIcon, CharSequence title, CharSequence content, int current, int max) {
        if(isShowNotification) {
            // current and max feed a determinate progress bar; -1 in either is the sentinel that
            // makes buildNotification leave the bar out.
            NotificationCompat.Builder builder = buildNotification(channelId, smallIcon, title, content, current, max);
            builder.setAutoCancel(false);
            Notification notification = builder.build();
            // Adding to the flags keeps the ongoing flag the builder set in buildNotification.
            // FLAG_ONLY_ALERT_ONCE keeps repeated updates under the
            // same id from sounding again.
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE
                    | Notification.FLAG_NO_CLEAR;
            // Posting under the same notifyId updates the start notification in place instead of
            // adding a second one.
            notifyNotification(notifyId, notification);
        }
    }

    @Override
    public void showFinishNotification(File apk) {
        // This stage does not check isShowNotification, so the install prompt is posted even when
        // progress notifications are turned off.
        showFinishNotification(notifyId, channelId, notificationIcon,
                getContext().getString(R.string.app_updater_finish_notification_title),
                getContext().getString(R.string.app_updater_finish_notification_content),
                apk, authority);
    }

    /**
     * 下载完成通知
     * @param notifyId
     * @param channelId
     * @param smallIcon
     * @param title
     * @param content
     * @param apk
     * @param authority
     */
    public void showFinishNotification(int notifyId, String channelId, int smallIcon, CharSequence title, CharSequence content, File apk, String authority) {
        // 取消进度通知栏
        cancelNotification(notifyId);
        // The ongoing, no-clear progress notification is cleared before this notification reuses
        // its id.
        NotificationCompat.Builder builder = buildNotification(channelId, smallIcon, title, content);
        builder.setAutoCancel(true);
        // 安装apk
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The installer is launched from a notification rather than from an activity of this app,
        // so it needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // FileProvider实现文件共享，authority 需与清单文件中配置的 authorities 一致
            uri = FileProvider.getUriForFile(getContext(), authority, apk);
        } else {
            uri = Uri.fromFile(apk);
        }
        // 解析安装包
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // notifyId doubles as the request code; getPendingIntentFlags adds the mutability flag
        // that newer Android versions require.
        PendingIntent contentIntent = PendingIntent.getActivity(getContext(), notifyId, intent, getPendingIntentFlags());
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        // Assigning the flag instead of OR-ing it drops the ongoing flag that buildNotification
        // set, so the user can swipe this notification away and a tap removes it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notifyNotification(notifyId, notification);
    }

    @Override
    public void showErrorNotification() {
        // 更新失败，重新下载
        String content = (isReDownload) ? getContext().getString(R.string.app_updater_error_notification_content_re_download) :
                getContext().getString(R.string.app_updater_error_notification_content);
        // isReDownload chooses both the text and, in the overload, whether a tap restarts the
        // download.
        showErrorNotification(notifyId, channelId, notificationIcon,
                getContext().getString(R.string.app_updater_error_notification_title), content,
                isReDownload, mConfig);
    }

    /**
     * 下载失败通知
     * @param notifyId
     * @param channelId
     * @param smallIcon
     * @param title
     * @param content
     */
    private void showErrorNotification(int notifyId, String channelId, int smallIcon, CharSequence title, CharSequence content, boolean isReDownload, AppUpdateConfig config) {
        // Like finish, this posts regardless of isShowNotification and replaces whatever
        // notification is showing under notifyId.
        NotificationCompat.Builder builder = buildNotification(channelId, smallIcon, title, content);
        builder.setAutoCancel(true);
        if(isReDownload) {
            // 重新下载
            Intent intent = new Intent(getContext(), AppUpdaterDownloadService.class);
            // The config goes under "app_update_config", the key AppUpdaterDownloadService reads
            // with getParcelableExtra to start a new download.
            intent.putExtra("app_update_re_download", true);
            intent.putExtra("app_update_config", config);
            PendingIntent contentIntent = PendingIntent.getService(getContext(), notifyId, intent, getPendingIntentFlags());
            builder.setContentIntent(contentIntent);
        } else {
            PendingIntent contentIntent = PendingIntent.getService(getContext(), notifyId, new Intent(), getPendingIntentFlags());
            builder.setContentIntent(contentIntent);
        }
        Notification notification = builder.build();
        // As in finish, assigning the flag clears ongoing so that the error notification can be
        // dismissed.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notifyNotification(notifyId, notification);
    }

    private void showNotification(int notifyId, String channelId, int smallIcon, CharSequence title, CharSequence content, boolean isAutoCancel) {
        NotificationCompat.Builder builder = buildNotification(channelId, smallIcon, title, content);
        builder.setAutoCancel(isAutoCancel);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notifyNotification(notifyId, notification);
    }

    private void cancelNotification(int notifyId) {
        getNotificationManager().cancel(notifyId);
    }

    private static int getPendingIntentFlags() {
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so a later error
        // carries the current config. FLAG_IMMUTABLE is added from Android M, where it first
        // exists, and apps targeting Android 12 or later must set a mutability flag.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void createNotificationChannel(String channelId, String channelName) {
        NotificationChannel channel =
                new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        getNotificationManager().createNotificationChannel(channel);
    }

    private NotificationCompat.Builder buildNotification(String channelId, int smallIcon, CharSequence contentTitle, CharSequence contentText) {
        return buildNotification(channelId, smallIcon, contentTitle, contentText, -1, -1);
    }

    private NotificationCompat.Builder buildNotification(String channelId, int smallIcon, CharSequence contentTitle, CharSequence contentText, int current, int max) {
        // channelId is null below Android O, which the compat builder accepts.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), channelId);
        builder.setSmallIcon(smallIcon);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        // Every notification starts out ongoing; finish and error replace the flags afterwards to
        // make theirs dismissable.
        builder.setOngoing(true);
        // -1 in either argument, which the four-argument overload always passes, means no progress
        // bar; note that setProgress takes max before current.
        if(current != -1 && max != -1) {
            builder.setProgress(max, current, false);
        }
        return builder;
    }

    private void notifyNotification(int notifyId, Notification notification) {
        getNotificationManager().notify(notifyId, notification);
    }
}
