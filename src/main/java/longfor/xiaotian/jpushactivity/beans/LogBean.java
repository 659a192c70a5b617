/*
 * One log record whose public fields are filled with defaults at construction. Device id, app
 * version, network state, phone model and the logged-in user's phone, code and name are read from
 * helpers at that moment. Everything else starts empty or zero for the caller to assign.
 */
package longfor.xiaotian.jpushactivity.beans;

import longfor.xiaotian.jpushactivity.common.Finals;
import longfor.xiaotian.jpushactivity.tool.LoginUserUtils;
import longfor.xiaotian.jpushactivity.tool.SystemUtil;
import longfor.xiaotian.jpushactivity.tool.XiaoTianTool;

/**
 * All initializers run when a LogBean is created, so later changes to the device id, network state
 * or logged-in user do not reach an existing record.
 */
public class LogBean {
    public String appType = "android";//应用程序类型
    public String appUuid = Finals.IMEI;//应用标识
    public String appVersion = Finals.LOCAL_APP_VERSION;//当前应用版本
    /**
     * This and logUploadTime each call getCurrentTime separately at construction. Both therefore
     * start at creation time, and nothing here moves logUploadTime when the record is actually
     * sent.
     */
    public String logCreateTime = XiaoTianTool.getCurrentTime();//日志生成时间
    public String logErrInfo = "";//错误信息详述
    /**
     *   日志信息级别 0-info 1-error 2-warning
     * */
    public String logLevel = "0";
    /**
     *   日志信息类型 1-native 2-h5
     * */
    public String logType = "1";
    public String logUploadTime = XiaoTianTool.getCurrentTime();//日志上传时间
    public String logUuid = "";//日志唯一标识
    public String mobile = LoginUserUtils.getPhone();//手机号
    public String netWork = Finals.NETWORK_STATE;//网络类型
    public String phoneType = SystemUtil.getSystemModel();//手机型号
    public String phoneVersion = SystemUtil.getSystemVersion();//手机版本
    public String phoneWebView = "";//手机webview版本
    public String realIp = "";//用户真实ip地址
    public String repData = "";//响应数据
    public String repParam = "";//响应参数
    public String repUrl = "";//响应url
    public String reqParam = "";//请求参数
    public String reqUrl = "";//请求的url
    public String resultCode = "";//服务返回错误码或服务返回code
    public String resultMsg = "";//服务返回错误信息或服务返回msg
    public String serverType = "android";//服务类型
    public String userId = LoginUserUtils.getUserCode();//用户id
    public String userName = LoginUserUtils.getUserName();//用户名
    /**
     * The three timing fields default to 0, and httpDuration is not derived from start and end
     * here, so each of the three must be assigned.
     */
    public long httpStartTime = 0;//服务请求开始时间
    public long httpEndTime = 0;//服务请求结束时间
    public long httpDuration = 0;//服务请求的耗时

    public String httpServer = "app-backend";//服务端
    /**
     * Spare text columns grouped as app, server and vue, all starting empty.
     */
    public String appCol1 = "";
    public String appCol2 = "";
    public String appCol3 = "";
    public String serverCol1 = "";
    public String serverCol2 = "";
    public String serverCol3 = "";
    public String vueCol1 = "";
    public String vueCol2 = "";
    public String vueCol3 = "";

}
