/*
 * Plain carrier for progress: bytes read, percentage, total bytes and a completion flag.
 */
package com.calsalia.app.maia.base.common.http;

public class ProgressEvent {
    /**
     * 当前读取字节长度
     */
    public int has;

    /**
     * 进度百分比
     */
    public int progress;

    /**
     * 总字节长度
     */
    public int total;

    /**
     * 是否读完成
     */
    public boolean done;
}
