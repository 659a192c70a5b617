package com.calsalia.app.maia.webkit;

import com.calsalia.app.maia.base.entity.ResultMessage;

/**
 * Implemented by a bridge handler that wants the page's activity results.
 */
public interface IResultListener {
    void onResult(ResultMessage message);
}
