/*
 * Posts one notification announcing the unread-message count; tapping it opens TempActivity on the
 * page given by APIConstantUtil.getIndexPage(). The caller starts the service with an int extra
 * "badgeCount". onHandleIntent runs on the IntentService worker thread, cancels the previous
 * notification and posts a new one under the same fixed id, so each count replaces the last. The
 * NotificationManager is fetched in onStart, and fetched again if it is still null when an intent
 * is handled.
 */
package longfor.xiaotian.jpushactivity.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import longfor.xiaotian.jpushactivity.R;
import longfor.xiaotian.jpushactivity.activities.TempActivity;
import longfor.xiaotian.jpushactivity.common.APIConstantUtil;
import longfor.xiaotian.jpushactivity.tool.LogUtils;

public class BadgeIntentService extends IntentService {
    private NotificationManager mNotificationManager;
    /**
     * Fixed id shared by cancel and notify, so each new count replaces the earlier notification.
     */
    public static final int notificationId = 110110;

    public BadgeIntentService() {
        super("BadgeIntentService");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // A missing extra yields 0, which gives a title with a count of 0.
            int count = intent.getIntExtra("badgeCount", 0);
            // Cancel only when a manager already exists; otherwise fetch one now so that notify
            // below has it.
            if (null != mNotificationManager) {
                mNotificationManager.cancel(notificationId);
            } else {
                mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            try {
                Notification.Builder builder = new Notification.Builder(getApplicationContext())
                        .setContentTitle("您有" + count + "未读消息")
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0,
                                TempActivity.buildIntent(getApplicationContext(), APIConstantUtil.getIndexPage()), PendingIntent.FLAG_IMMUTABLE));
                // Only on API 21 exactly is the app's own icon from ApplicationInfo used; every
                // other level uses the launcher mipmap.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    builder.setSmallIcon(getApplicationInfo().icon);
                } else {
                    builder.setSmallIcon(R.mipmap.ic_launcher);
                }
                Notification notification = builder.build();
                mNotificationManager.notify(notificationId, notification);
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }

        }
    }
}
