/*
 * Stand-in for com.tbruyelle.rxpermissions3.RxPermissions (the RxPermissions library is not served
 * from Maven Central). Checks runtime permissions with ContextCompat and requests the missing ones
 * through a headless fragment added to the caller's activity (or fragment); each result is emitted
 * when the system answers.
 */
package com.tbruyelle.rxpermissions3;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

public class RxPermissions {

    private static final String TAG = "RxPermissionsStandIn";

    private final FragmentActivity mActivity;
    private final Fragment mFragment;

    public RxPermissions(@NonNull FragmentActivity activity) {
        mActivity = activity;
        mFragment = null;
    }

    public RxPermissions(@NonNull Fragment fragment) {
        mActivity = null;
        mFragment = fragment;
    }

    private Context context() {
        return mActivity != null ? mActivity : mFragment.requireContext();
    }

    private FragmentManager fragmentManager() {
        return mActivity != null ? mActivity.getSupportFragmentManager() : mFragment.getChildFragmentManager();
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * One value once every permission has an answer: true when all are granted.
     */
    public Observable<Boolean> request(final String... permissions) {
        // With no permissions the stream completes without any value, because requestEach emits
        // nothing and buffer drops the empty batch; RxPermissions itself throws
        // IllegalArgumentException when given no permission.
        return requestEach(permissions).buffer(Math.max(permissions.length, 1)).map(results -> {
            for (Permission p : results) {
                if (!p.granted) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * One Permission per name, in the given order, then completes.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(emitter -> {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                start(emitter, permissions);
            } else {
                new Handler(Looper.getMainLooper()).post(() -> start(emitter, permissions));
            }
        });
    }

    private void start(final ObservableEmitter<Permission> emitter, final String[] permissions) {
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            for (String permission : permissions) {
                emitter.onNext(new Permission(permission, true, false));
            }
            emitter.onComplete();
            return;
        }
        FragmentManager fm = fragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        fragment.request(missing.toArray(new String[0]), () -> {
            for (String permission : permissions) {
                boolean granted = isGranted(permission);
                boolean rationale = !granted && fragmentShowsRationale(permission);
                emitter.onNext(new Permission(permission, granted, rationale));
            }
            emitter.onComplete();
        });
    }

    private boolean fragmentShowsRationale(String permission) {
        FragmentActivity activity = mActivity != null ? mActivity : mFragment.getActivity();
        return activity != null && activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * The headless fragment that receives the system's answer.
     */
    public static class RequestFragment extends Fragment {

        private final List<Runnable> mPending = new ArrayList<>();
        private int mNextCode = 1;

        void request(String[] permissions, Runnable onResult) {
            int code = mNextCode++ & 0xff;
            while (mPending.size() <= code) {
                mPending.add(null);
            }
            mPending.set(code, onResult);
            requestPermissions(permissions, code);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode < mPending.size() && mPending.get(requestCode) != null) {
                Runnable onResult = mPending.set(requestCode, null);
                onResult.run();
            }
        }
    }
}
