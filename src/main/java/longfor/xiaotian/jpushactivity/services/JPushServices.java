/*
 * Empty subclass of JPush's JCommonService that adds no behaviour of its own.
 */
package longfor.xiaotian.jpushactivity.services;

import cn.jpush.android.service.JCommonService;

public class JPushServices extends JCommonService {
}
