/*
 * Immutable event carrying the three onActivityResult arguments unchanged; instances are built
 * only through create and then only read.
 */
package com.calsalia.app.maia.base.entity;

import android.content.Intent;

/**
 * EventBus event: an activity result (onActivityResult) handed on to the bridge handlers.
 */
public class ResultMessage {

    private final int requestCode;
    private final int resultCode;
    private final Intent data;

    private ResultMessage(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    /**
     * The constructor is private, so this factory is the only way to build one; data may be null,
     * as onActivityResult allows.
     */
    public static ResultMessage create(int requestCode, int resultCode, Intent data) {
        return new ResultMessage(requestCode, resultCode, data);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
