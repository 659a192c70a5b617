/*
 * Fetches device identifiers through MdidSdkHelper and reports them to an IMaiaIdentifierListener.
 * init must run first, because its only effect is setting the flag that getDeviceIds checks.
 * Failures become onError calls, and a supported supplier is wrapped in an IMaiaIdSupplier and
 * passed to onSuccess. With a null listener, every report does nothing.
 */
package com.calsalia.app.maia.device.msa;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.calsalia.app.maia.base.util.LogUtils;

public class MsaKits {

    /**
     * Only init sets this, and nothing shown resets it; being public and static, any code can
     * change it.
     */
    public static boolean isInit = false;

    private MsaKits() {

    }

    public static void init(Application application) {
        isInit = true;
    }

    public static void getDeviceIds(final Context context, final IMaiaIdentifierListener listener) {

        // This check sits outside the try, so the IllegalStateException reaches the caller rather
        // than the listener's onError.
        if (!isInit) {
            throw new IllegalStateException("获取前请先调用init方法！！！");
        }

        try {

            // Below API 21 the SDK is never called; the listener gets code 1008610 and the method
            // returns.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                callFunctionError(1008610, "版本低于21", listener);
                return;
            }

            int callResult = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier supplier) {
                    // A supported supplier goes to onSuccess; a null or unsupported result goes
                    // to onError.
                    if (supplier != null && supplier.isSupported()) {
                        callFunctionSuccess(supplier, listener);
                    } else {
                        callFunctionError(1008612, "不支持的设备", listener);
                    }
                }
            });

            // Codes 1008611, 1008612, 1008613 and 1008615 go to onError with a fixed message; any
            // other result is only logged here.
            switch (callResult) {
                case 1008611:
                    callFunctionError(callResult, "不支持的设备厂商", listener);
                    break;
                case 1008612:
                    callFunctionError(callResult, "不支持的设备", listener);
                    break;
                case 1008613:
                    callFunctionError(callResult, "加载配置文件出错", listener);
                    break;
                case 1008615:
                    callFunctionError(callResult, "反射调用出错", listener);
                    break;
                default:
                    LogUtils.d("callResult: " + callResult);
                    break;
            }
        } catch (Throwable exc) {
            // Any throwable, errors included, becomes code -2; getMessage may be null.
            callFunctionError(-2, exc.getMessage(), listener);
        }

    }

    /**
     * Each adapter getter calls the SDK supplier on every invocation, so values are read through
     * it rather than copied.
     */
    private static void callFunctionSuccess(final IdSupplier supplier, IMaiaIdentifierListener listener) {
        if (listener != null) {
            listener.onSuccess(new IMaiaIdSupplier() {
                @Override
                public boolean isSupported() {
                    return supplier.isSupported();
                }

                @Override
                public String getOAID() {
                    return supplier.getOAID();
                }

                @Override
                public String getVAID() {
                    return supplier.getVAID();
                }

                @Override
                public String getAAID() {
                    return supplier.getAAID();
                }
            });
        }
    }

    private static void callFunctionError(int code, String msg, IMaiaIdentifierListener listener) {
        if (listener != null) {
            listener.onError(code, msg);
        }
    }

}
