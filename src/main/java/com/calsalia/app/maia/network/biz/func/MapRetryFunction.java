/*
 * Turns the stream of failures into a stream of retry signals. Each retryable error maps to a
 * delayed tick, and anything else maps back to the same error, which ends the retries. The limit
 * is read once per apply call, and the counter belongs to that call, so each call gets its own
 * count.
 */
package com.calsalia.app.maia.network.biz.func;

import com.calsalia.app.maia.network.common.config.HttpManagerConfig;
import com.calsalia.app.maia.network.common.config.NetworkConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

/**
 * 重连的map
 * Connect and time-out errors are retried HttpManagerConfig's count of times, NetworkConfig.TIMEOUT_RECONN
 * seconds apart; any other error, and the last one, passes through.
 */
public class MapRetryFunction implements Function<Observable<Throwable>, ObservableSource<?>> {

    @Override
    public ObservableSource<?> apply(Observable<Throwable> errors) throws Exception {
        final int maxRetry = HttpManagerConfig.getInstance().getMaxConnectRetryNum();
        // A one-element array lets the inner function change a count held in a local.
        final int[] retried = {0};
        return errors.flatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Throwable throwable) throws Exception {
                boolean canRetry = throwable instanceof ConnectException || throwable instanceof SocketTimeoutException;
                // The count is taken only for retryable errors, because && stops at a false
                // canRetry. With maxRetry 3 the checks see 0, 1 and 2, so three retries run and
                // the fourth such error passes on.
                if (canRetry && retried[0]++ < maxRetry) {
                    return Observable.timer(NetworkConfig.TIMEOUT_RECONN, TimeUnit.SECONDS);
                }
                return Observable.error(throwable);
            }
        });
    }
}
