/*
 * Declares invoice selection: a callback is stored with setChooseInvoiceCallback rather than
 * passed to sendChooseInvoiceReq, which comes with or without a WechatkitInvoiceReq.
 */
package com.calsalia.app.maia.base.biz.service;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.base.entity.WechatkitCardItemInfo;
import com.calsalia.app.maia.base.entity.WechatkitInvoiceReq;

import java.util.List;

public interface WechatkitService extends IProvider {

    /**
     * Reports whether the page opened and, separately, the selected invoices as a
     * WechatkitCardItemInfo list.
     */
    interface ChooseInvoiceCallback {
        void onOpenPageFail(int errorCode, String errorMsg);

        void onOpenPageSuccess();

        /**
         * 获取发票列表
         *
         * @param infoList
         */
        void onWXInvoiceSelected(List<WechatkitCardItemInfo> infoList);
    }

    void setChooseInvoiceCallback(final ChooseInvoiceCallback chooseInvoiceCallback);

    void sendChooseInvoiceReq(WechatkitInvoiceReq wechatkitInvoiceReq);

    void sendChooseInvoiceReq();
}
