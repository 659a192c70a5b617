/*
 * Names two HTTP header fields for push requests, one for an API key and one for an app key.
 */
package com.calsalia.app.maia.base.common.constant;

/**
 * push 请求头
 **/
public class MaiaPushConstants {
    public static final String HEADER_GAIA_API_KEY = "X-Gaia-Api-Key";
    public static final String HEADER_GAIA_APP_KEY = "X-GAIA-PUSH-App-Key";
}
