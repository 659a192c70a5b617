/*
 * Wraps a list of LogBean records with batch-level upload time, server type, ip and app id; the
 * time and id are captured when the wrapper is created.
 */
package longfor.xiaotian.jpushactivity.beans;

import java.util.ArrayList;
import java.util.List;

import longfor.xiaotian.jpushactivity.common.Finals;
import longfor.xiaotian.jpushactivity.tool.XiaoTianTool;

public class LogBeans {
    public List<LogBean> logs = new ArrayList<LogBean>();
    public String logUploadTime = XiaoTianTool.getCurrentTime();//日志数据上传时间
    public String serverType = "android";//服务类型
    public String ip = "";//真实ip地址
    public String appUuid = Finals.IMEI;//应用标识
}
