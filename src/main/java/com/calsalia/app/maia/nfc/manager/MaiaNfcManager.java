/*
 * Keeps one app-wide NFC state that lets a caller arm either a one-shot tag write or ongoing tag
 * reads, and reports outcomes through the stored callbacks. initNFC hooks every activity's
 * lifecycle so that the resumed activity claims tag dispatch. Tag intents passed to
 * handlePendingIntent go to the write branch first, then to the read branch. The start methods
 * store the callback and set the mode flag, then call checkNFCStatus, which reports a missing or
 * disabled adapter at once. The notify methods fire only while their mode flag is set, so a flag
 * must be cleared only after notifying.
 */
package com.calsalia.app.maia.nfc.manager;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsalia.app.maia.base.entity.MaiaNfcReadCallback;
import com.calsalia.app.maia.base.entity.MaiaNfcWriteCallback;
import com.calsalia.app.maia.base.entity.NfcBean;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.nfc.NFCTempActivity;
import com.calsalia.app.maia.nfc.utils.NfcUtils;

public class MaiaNfcManager {
    /**
     * Set only by initNFC; until then checkNFCStatus skips the hardware check entirely.
     */
    private Application mContext;
    /* NFC */
    protected NfcAdapter mNfcAdapter;
    /**
     * Rebuilt each time an activity starts, so resume enables dispatch with an intent built for
     * the current activity.
     */
    private PendingIntent mPendingIntent;
    /**
     * Read mode stays set after a successful read, so one start keeps reporting every later tag
     * until closeNfcRead.
     */
    private boolean isOpenNFCRead = false;
    /**
     * Write mode is one-shot: handlePendingIntent and checkNFCStatus both clear it after reporting
     * a result.
     */
    private boolean isOpenNFCWrite = false;
    private NfcBean nfcBean;
    private MaiaNfcReadCallback readCallback;
    private MaiaNfcWriteCallback writeCallback;

    private MaiaNfcManager() {
    }

    public static MaiaNfcManager get() {
        return Holder.mInstance;
    }

    private static class Holder {
        private static final MaiaNfcManager mInstance = new MaiaNfcManager();
    }

    public void initNFC(Application application) {
        mContext = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
                //设置处理优于所有其他NFC的处理
                // The tag extras are filled into this intent, so it must stay mutable (a flag
                // is required from API 31).
                mPendingIntent = PendingIntent.getActivity(activity, 0, NFCTempActivity.buildIntentForNFC(activity, ""),
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (mNfcAdapter != null) {
                    // A null filter and tech list act as a wildcard, so any tag is delivered to
                    // the pending intent while this activity is resumed; a null adapter (no NFC
                    // hardware) makes this and the pause step no-ops.
                    mNfcAdapter.enableForegroundDispatch(activity, mPendingIntent, null, null);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (mNfcAdapter != null) {
                    mNfcAdapter.disableForegroundDispatch(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * nfc逻辑
     * 1.如果是开启写入状态，写入NFC并通知写入回调
     * 2.如果是开启读取状态，读取NFC并通知读取回调
     *
     * @param intent
     */
    public void handlePendingIntent(Intent intent) {
        //读取卡号
        String result = NfcUtils.get().readNfcCardNo(intent);

        //写入NFC
        if (isOpenNFCWrite) {
            // Content counts as present when either Info or Identifier is non-empty; for example,
            // a bean with only Identifier set is still written, with an empty payload.
            if (null != nfcBean && (!TextUtils.isEmpty(nfcBean.Info) || !TextUtils.isEmpty(nfcBean.Identifier))) {
                int state = NfcUtils.get().writeNFC(intent, nfcBean);
                LogUtils.d(" writeTag | result:"+state);
                notifyNfcWriteResult(state);
            } else {
                LogUtils.e("写入内容，无数据，还请检查");
                // 5 equals NfcUtils.INFO_EMPTY, the empty-content failure.
                notifyNfcWriteResult(5);
            }
            // Runs after notifying because notifyNfcWriteResult checks isOpenNFCWrite; clearing
            // first would skip the callback. The return keeps a write tap from also being reported
            // as a read.
            stopNfcWrite();
            return;
        }

        //读取NFC
        if (isOpenNFCRead) {
            // Any exception while pulling or decoding the record, including the
            // IllegalArgumentException from the NfcUtils parsers, falls through to the failure
            // report below.
            try {
                // NFC中的数据格式为 Tag records(本段算法采取1条) -> NdefRecord NdefMessage(本段采取1条) -> NdefRecord
                NdefRecord ndefRecord = NfcUtils.get().readNdefRecord(intent);
                if (ndefRecord != null) {
                    String isbnInfo = NfcUtils.get().parseTextRecord(ndefRecord);
                    String isbnIdentifer = NfcUtils.get().parseTextIdentifier(ndefRecord);
                    //解析的数据，确定不为null后，通知
                    if (isbnInfo != null || isbnIdentifer != null) {
                        // 1 is NfcUtils.SUCCESS; the card number is null when the intent had no
                        // tag. An empty record ID still passes the check, since
                        // parseTextIdentifier then returns "" rather than null.
                        notifyNfcReadResult(1, NfcBean.build(result, isbnInfo,isbnIdentifer));
                        return;
                    }
                }
            } catch (Exception e) {
                LogUtils.e("NFC读取失败，请重试:"+e.toString());
            }
            LogUtils.e("NFC读取失败，请重试");
            // 2 is NfcUtils.FAIL, reached when no record was found, the record was not a
            // well-known text record, or decoding threw.
            notifyNfcReadResult(2, null);
        }
    }

    /**
     * 开启读取
     *
     * @param readCallback
     */
    public void startNfcRead(MaiaNfcReadCallback readCallback) {
        this.readCallback = readCallback;
        this.isOpenNFCRead = true;
        // Called after the flag is set, because notifyNfcReadResult ignores results while read
        // mode is off.
        checkNFCStatus();
    }

    /**
     * 关闭读取
     */
    public void closeNfcRead() {
        isOpenNFCRead = false;
    }

    /**
     * 打开读取
     */
    public void openNfcRead() {
        // Reuses the stored read callback; if startNfcRead was never called, nothing is delivered.
        isOpenNFCRead = true;
        checkNFCStatus();
    }

    /**
     * 开启写入
     *
     * @param isbnCode
     * @param writeCallback
     */
    public void startNfcWrite(String isbnCode, MaiaNfcWriteCallback writeCallback) {
        this.writeCallback = writeCallback;
        this.nfcBean = NfcBean.build(isbnCode);
        this.isOpenNFCWrite = true;
        // If the adapter is missing or off, the write fails and write mode is cleared here, before
        // any tag arrives.
        checkNFCStatus();
    }

    /**
     * 开启写入
     *
     * @param nfcBean
     * @param writeCallback
     */
    public void startNfcWrite(NfcBean nfcBean, MaiaNfcWriteCallback writeCallback) {
        this.writeCallback = writeCallback;
        this.nfcBean = nfcBean;
        this.isOpenNFCWrite = true;
        checkNFCStatus();
    }

    /**
     * 关闭写入
     */
    public void stopNfcWrite() {
        isOpenNFCWrite = false;
    }

    /**
     * NFC硬件状态监测
     */
    private void checkNFCStatus() {
        if (mContext != null) {
            // ifNFCUse returns -1 when the adapter exists and is enabled, so only NO_SUPPORT or
            // NO_OPEN reach the callbacks from here.
            int state = NfcUtils.get().ifNFCUse(mContext);
            if (state != -1) {
                // Write mode wins when both modes are armed; the read callback then hears nothing
                // from this check.
                if (isOpenNFCWrite) {
                    notifyNfcWriteResult(state);
                    stopNfcWrite();
                } else {
                    notifyNfcReadResult(state, null);
                }
            }
        }
    }

    /**
     * NFC写入结果
     */
    public void notifyNfcWriteResult(int state) {
        if (isOpenNFCWrite && writeCallback != null) {
            // States with no case, such as -1, produce no callback.
            switch (state) {
                case NfcUtils.SUCCESS:
                    writeCallback.onSuccess();
                    break;
                case NfcUtils.FAIL:
                    writeCallback.onFail(state, "写入失败！");
                    break;
                case NfcUtils.NO_SUPPORT:
                    writeCallback.onFail(state, "设备不支持NFC！");
                    break;
                case NfcUtils.NO_OPEN:
                    writeCallback.onFail(state, "请在系统设置中先启用NFC功能！");
                    break;
                case NfcUtils.INFO_EMPTY:
                    writeCallback.onFail(state, "写入内容不可为空！");
                    break;
                case NfcUtils.PERMISSION_DENIED:
                    writeCallback.onFail(state, "请打开应用NFC权限！");
                    break;
            }
        }
    }

    /**
     * NFC读取结果
     */
    public void notifyNfcReadResult(int state, NfcBean readResult) {
        if (isOpenNFCRead && readCallback != null) {
            // INFO_EMPTY has no read case, so a state of 5 is not delivered to the read callback.
            switch (state) {
                case NfcUtils.SUCCESS:
                    readCallback.onRead(readResult);
                    break;
                case NfcUtils.FAIL:
                    readCallback.onFail(state, "读取失败！");
                    break;
                case NfcUtils.NO_SUPPORT:
                    readCallback.onFail(state, "设备不支持NFC！");
                    break;
                case NfcUtils.NO_OPEN:
                    readCallback.onFail(state, "请在系统设置中先启用NFC功能！");
                    break;
                case NfcUtils.PERMISSION_DENIED:
                    readCallback.onFail(state, "请打开应用NFC权限！");
                    break;
            }
        }
    }

}
