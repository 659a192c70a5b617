/*
 * RxJava helpers: a one-shot timer that runs its action on the main thread, and a pass-through to
 * the shared RxUtils transformer.
 */
package longfor.xiaotian.jpushactivity.utils;

import com.calsalia.app.maia.base.util.RxUtils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class RxUtil {
    /** Runs the action once on the main thread after the delay. */
    public static Disposable timer(long delay, TimeUnit unit, Runnable action) {
        // Disposing the returned Disposable before the delay ends cancels the action.
        return Flowable.timer(delay, unit)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> action.run());
    }

    public static <T> FlowableTransformer<T, T> flowableToMain() {
        return RxUtils.flowableToMain();
    }
}
