/*
 * Stand-in for the HMS scan kit's torch-visibility callback (a device camera service, not served).
 * Written from the scan pages' calls.
 */
package com.huawei.hms.hmsscankit;

public interface OnLightVisibleCallBack {
    void onVisibleChanged(boolean visible);
}
