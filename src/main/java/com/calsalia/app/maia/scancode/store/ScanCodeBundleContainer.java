/*
 * Process-wide singleton holding scan-code callbacks: one primary callback set through
 * registerCallback, and a list that callers add to and read back through getCallbackList. Removal
 * from the list is deferred: callbacks queued with addRemoveCallback stay in the list until
 * removeCallbacks runs, so the list only changes at that call.
 */
package com.calsalia.app.maia.scancode.store;

import com.calsalia.app.maia.base.biz.service.ScanCodeService;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫码原生编码容器
 */
public class ScanCodeBundleContainer {
    private ScanCodeService.Callback mCallback;
    private List<ScanCodeService.Callback> mCallbackList = new ArrayList<>();
    private List<ScanCodeService.Callback> mRemoveCallbackList = new ArrayList<>();

    private ScanCodeBundleContainer() {
    }

    /**
     * Holder is initialised on the first getInstance call, which gives lazy creation without
     * explicit locking.
     */
    private static class Holder {
        private final static ScanCodeBundleContainer CONTAINER = new ScanCodeBundleContainer();
    }

    public static ScanCodeBundleContainer getInstance() {
        return Holder.CONTAINER;
    }

    public void registerCallback(ScanCodeService.Callback callback) {
        mCallback = callback;
    }

    public void addCallback(ScanCodeService.Callback callback) {
        mCallbackList.add(callback);
    }

    public void clearCallback() {
        mCallbackList.clear();
    }

    public void addRemoveCallback(ScanCodeService.Callback callback) {
        mRemoveCallbackList.add(callback);
    }

    /**
     * Removes every queued callback from the list, then empties the queue so the same callbacks
     * are not removed again on a later call.
     */
    public void removeCallbacks() {
        mCallbackList.removeAll(mRemoveCallbackList);
        mRemoveCallbackList.clear();
    }

    public ScanCodeService.Callback getCallback() {
        return mCallback;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes alter the container's state.
     */
    public List<ScanCodeService.Callback> getCallbackList() {
        return mCallbackList;
    }
}
