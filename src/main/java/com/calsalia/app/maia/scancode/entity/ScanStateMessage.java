/*
 * Holds an int scan-state code; the scan service posts 0 to resume and 1 to pause.
 */
package com.calsalia.app.maia.scancode.entity;

/**
 * 扫码状态消息
 *
 */
public class ScanStateMessage {
    public int type;

}
