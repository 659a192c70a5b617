/*
 * Stand-in for the HMS scan kit's result callback (a device camera service, not served).
 * Written from the scan pages' calls.
 */
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
