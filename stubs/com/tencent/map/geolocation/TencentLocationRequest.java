/*
 * Stand-in for the Tencent location SDK's request options (see TencentLocationManager); none are used.
 */
package com.tencent.map.geolocation;

public class TencentLocationRequest {
}
