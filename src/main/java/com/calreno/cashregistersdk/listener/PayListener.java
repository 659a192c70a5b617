package com.calreno.cashregistersdk.listener;

import com.calreno.cashregistersdk.bean.EventMessage;

import java.io.Serializable;

/**
 * 支付监听器
 */

public interface PayListener extends Serializable {
    /**
     * 成功
     */
    void onSuccess(EventMessage eventMessage);

    /**
     * 失败
     */
    void onFailed(EventMessage eventMessage);
}
