/*
 * Lists the outcomes an offline package update can report, each with a fixed numeric status and,
 * for all but one constant, a message set at construction. Enum constants are single shared
 * instances, so the chainable setters change message and code for every holder of that constant.
 */
package com.calsalia.app.maia.webkit.offline;

/**
 * <p>desc:    离线包升级操作过程的状态报告</p>
 */
public enum BridgeOffLineStatus {
    /**
     * 无需更新
     */
    KEEP(0,"无需更新"),
    /**
     * 更新成功
     */
    UPDATED(1,"更新成功"),
    /**
     * 网络未连接
     */
    NET_NO_CONNECT(2,"网络未连接"),
    /**
     * 检查更新接口请求失败
     */
    CHECK_UPDATE_REQUEST_FAIL(5,"检查更新接口请求失败"),
    /**
     * 检查更新接口返回数据异常, data = {}
     */
    CHECK_UPDATE_RETURN_DATA_ERROR(6,"检查更新接⼝返回数据异常, data = {}"),
    /**
     * 下载请求失败
     */
    DOWNLOAD_REQUEST_FAIL(7,"下载请求失败"),
    /**
     * MD5校验不通过
     */
    ZIP_MD5_NO_MATCH(8,"MD5校验不通过"),
    /**
     * 待解压的资源包不存在
     */
    ZIP_NO_EXIST(9,"待解压的资源包不存在"),
    /**
     * 手机内存不足
     */
    MEMORY_NO_ENOUGH(10,"手机内存不足"),
    /**
     * 数据备份失败
     */
    DATA_BACKUP_FAIL(11,"数据备份失败"),
    /**
     * 解压失败
     */
    ZIP_DECOMPRESSION_FAIL(12,"解压失败"),
    /**
     * 未知异常
     */
    UNKNOWN_EXCEPTION(14,"未知异常"),
    /**
     * 当前页面已销毁
     */
    ACTIVITY_HAS_DESTROY(15,"当前页面已销毁"),
    /**
     * 参数LocalOfflineUri不合法
     */
    PARAM_URI_ERROR(16,"参数LocalOfflineUri不合法"),
    /**
     * 未申请权限
     */
    NO_PERMISSIONS(17,"未申请权限"),
    /**
     * 参数AppKey不合法
     */
    PARAM_APP_KEY_ERROR(18,"参数AppKey不合法"),
    /**
     * 参数QrCodeStr不合法
     */
    PARAM_QR_CODE_STR_ERROR(19,"参数QrCodeStr不合法"),
    /**
     * 检查更新接口返回code != 0
     **/
    CHECK_UPDATE_RETURN_STATUS_CODE_ERROR(20);

    /**
     * Set once by the constructor and never changed afterwards; each constant has its own value.
     */
    private int status;

    private String message;

    /**
     * Starts at 0 for every constant and changes only through setCode.
     */
    private int code;


    /**
     * Used only by CHECK_UPDATE_RETURN_STATUS_CODE_ERROR, whose message stays null until
     * setMessage is called.
     */
    BridgeOffLineStatus(int status){
        this.status = status;
    }

    BridgeOffLineStatus(int status,String message){
        this.status = status;
        this.message = message;
    }

    /**
     * Overwrites the message on the shared constant and returns that same constant, so calls can
     * chain, e.g. UNKNOWN_EXCEPTION.setMessage(m).setCode(c).
     */
    public BridgeOffLineStatus setMessage(String message){
        this.message = message;
        return this;
    }

    /**
     * Like setMessage, the new code is seen by every later reader of this constant.
     */
    public BridgeOffLineStatus setCode(int code){
        this.code = code;
        return this;
    }

    public int getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
