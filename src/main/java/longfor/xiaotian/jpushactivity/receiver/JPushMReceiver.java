/*
 * Extends the JPush message receiver and inherits all its callbacks unchanged.
 */
package longfor.xiaotian.jpushactivity.receiver;

import cn.jpush.android.service.JPushMessageReceiver;

public class JPushMReceiver extends JPushMessageReceiver {
}
