/*
 * Shows an unread count on the launcher icon of Xiaomi, Sony and Samsung devices, choosing the
 * method from Build.MANUFACTURER. sendBadgeNumber limits the count string to the range 0 to 99 and
 * then dispatches. Xiaomi gets a notification that carries the count through MIUI fields set by
 * reflection, with a broadcast used if that fails. Sony and Samsung get launcher broadcasts that
 * name TempActivity as the badged component, and other manufacturers only get a log entry.
 */
package longfor.xiaotian.jpushactivity.tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import java.lang.reflect.Field;

import longfor.xiaotian.jpushactivity.R;
import longfor.xiaotian.jpushactivity.activities.TempActivity;

public class CornerNumberUtils {
    public static void sendBadgeNumber(Context context, String number) {
        // Null or empty becomes "0"; other values are clamped, so "150" gives "99" and "-3" gives
        // "0".
        if (TextUtils.isEmpty(number)) {
            number = "0";
        } else {
            int n = Integer.valueOf(number);
            n = Math.min(n, 99);
            n = Math.max(0, n);
            number = String.valueOf(n);
        }
        // Xiaomi and Sony must match the whole name, ignoring case; Samsung matches any
        // manufacturer name that contains it.
        if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            sendToXiaoMi(context, number);
        } else if ("sony".equalsIgnoreCase(Build.MANUFACTURER)) {
            sendToSony(context, number);
        } else if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
            sendToSamsumg(context, number);
        } else {
            LogUtils.e("sendBadgeNumber: Not Support");
        }
    }
    private static void sendToXiaoMi(Context context, String number) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = null;
        boolean isFailed = false;
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle("您有" + number + "未读消息");
            builder.setTicker("您有" + number + "未读消息");
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
            notification = builder.build();
            // The MIUI class and its fields are reached by reflection; any exception, such as the
            // class being absent, switches to the broadcast below.
            Class miuiNotificationClass = Class.forName("android.app.MiuiNotification");
            Object miuiNotification = miuiNotificationClass.newInstance();
            Field field = miuiNotification.getClass().getDeclaredField("messageCount");
            field.setAccessible(true);
            field.set(miuiNotification, Integer.valueOf(number));
            field = notification.getClass().getField("extraNotification");
            field.setAccessible(true);
            field.set(notification, miuiNotification);
        } catch (Exception e) {
            e.printStackTrace();
            isFailed = true;
            // MIUI notification API unavailable: fall back to the badge broadcast
            Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            localIntent.putExtra("android.intent.extra.update_application_component_name",
                    context.getPackageName() + "/" + TempActivity.class.getName());
            localIntent.putExtra("android.intent.extra.update_application_message_text", number);
            context.sendBroadcast(localIntent);
        } finally {
            // Post only when the reflection succeeded; the fixed id 101010 makes each call replace
            // the previous notification.
            if (notification != null && !isFailed) {
                nm.notify(101010, notification);
            }
        }
    }
    private static void sendToSony(Context context, String number) {
        boolean isShow = true;
        // A count of "0" hides the Sony badge instead of showing zero.
        if ("0".equals(number)) {
            isShow = false;
        }

        Intent localIntent = new Intent();
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", isShow);
        localIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME",
                TempActivity.class.getName());
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", number);
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());

        context.sendBroadcast(localIntent);
    }

    private static void sendToSamsumg(Context context, String number) {

        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // This broadcast carries the count as an int, while the Sony and Xiaomi broadcasts send it
        // as a string.
        intent.putExtra("badge_count", Integer.valueOf(number));
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", TempActivity.class.getName());
        context.sendBroadcast(intent);
        LogUtils.d("Samsumg isSendOk"+number);

    }
}
