/*
 * Stand-in for the EasyFloat float-window library (not served): app-wide windows added through the
 * WindowManager (application overlay), found by tag, draggable, snapped to the nearer side, hidden
 * on filtered activities. Enter/exit animations are left out.
 */
package com.lzf.easyfloat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lzf.easyfloat.anim.AppFloatDefaultAnimator;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnDisplayHeight;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnInvokeView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class EasyFloat {

    private static Application application;
    private static final Map<String, Builder> FLOATS = new HashMap<>();
    private static final Set<Class<?>> FILTERED = new HashSet<>();

    private EasyFloat() {
    }

    /**
     * isDebug is ignored in this stub, while EasyFloat itself uses it to turn on its debug
     * logging.
     */
    public static void init(Application app, boolean isDebug) {
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                boolean filtered = FILTERED.contains(activity.getClass());
                for (Builder builder : FLOATS.values()) {
                    if (builder.view != null && builder.shownByUser) {
                        builder.view.setVisibility(filtered ? View.GONE : View.VISIBLE);
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static View getAppFloatView(String tag) {
        Builder builder = FLOATS.get(tag);
        return builder == null ? null : builder.view;
    }

    public static void showAppFloat(String tag) {
        Builder builder = FLOATS.get(tag);
        if (builder != null && builder.view != null) {
            builder.shownByUser = true;
            builder.view.setVisibility(View.VISIBLE);
            if (builder.callbacks != null) {
                builder.callbacks.show(builder.view);
            }
        }
    }

    public static void hideAppFloat(String tag) {
        Builder builder = FLOATS.get(tag);
        if (builder != null && builder.view != null) {
            builder.shownByUser = false;
            builder.view.setVisibility(View.GONE);
            if (builder.callbacks != null) {
                builder.callbacks.hide(builder.view);
            }
        }
    }

    public static void dismissAppFloat(String tag) {
        Builder builder = FLOATS.remove(tag);
        if (builder != null && builder.view != null) {
            builder.windowManager.removeView(builder.view);
            if (builder.callbacks != null) {
                builder.callbacks.dismiss();
            }
        }
    }

    public static void filterActivities(Class<?>... classes) {
        FILTERED.addAll(Arrays.asList(classes));
    }

    public static final class Builder {
        private final Context context;
        private String tag;
        private int x;
        private int y;
        private int layoutId;
        private OnInvokeView invokeView;
        private SidePattern sidePattern = SidePattern.DEFAULT;
        private boolean dragEnable = true;
        private boolean matchWidth;
        private boolean matchHeight;
        private OnDisplayHeight displayHeight;
        private OnFloatCallbacks callbacks;
        private View view;
        private WindowManager windowManager;
        private boolean shownByUser;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The show pattern is dropped here, so a shown window stays up app-wide and is hidden only
         * on filtered activities; EasyFloat itself shows or hides the window by this pattern, for
         * example only while the app is in the foreground.
         */
        public Builder setShowPattern(ShowPattern showPattern) {
            return this;
        }

        public Builder setLocation(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder setAppFloatAnimator(AppFloatDefaultAnimator animator) {
            return this;
        }

        public Builder setLayout(int layoutId, OnInvokeView invokeView) {
            this.layoutId = layoutId;
            this.invokeView = invokeView;
            return this;
        }

        public Builder setSidePattern(SidePattern sidePattern) {
            this.sidePattern = sidePattern;
            return this;
        }

        public Builder setDragEnable(boolean dragEnable) {
            this.dragEnable = dragEnable;
            return this;
        }

        /**
         * This stub ignores the flag, and the window always keeps FLAG_NOT_FOCUSABLE, so an
         * EditText inside cannot get keyboard input; EasyFloat uses the flag to let such a field
         * take focus.
         */
        public Builder hasEditText(boolean hasEditText) {
            return this;
        }

        public Builder setMatchParent(boolean width, boolean height) {
            this.matchWidth = width;
            this.matchHeight = height;
            return this;
        }

        public Builder setDisplayHeight(OnDisplayHeight displayHeight) {
            this.displayHeight = displayHeight;
            return this;
        }

        public Builder registerCallbacks(OnFloatCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /**
         * The overlay permission is not checked here, and a refused addView is only reported
         * through createdResult(false, ...); EasyFloat itself checks that permission for app-wide
         * windows and asks for it before adding the window.
         */
        public void show() {
            Context appContext = application != null ? application : context.getApplicationContext();
            windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            view = LayoutInflater.from(appContext).inflate(layoutId, null);
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    matchWidth ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT,
                    matchHeight ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.START | Gravity.TOP;
            params.x = x;
            params.y = y;
            if (invokeView != null) {
                invokeView.invoke(view);
            }
            view.setOnTouchListener(new View.OnTouchListener() {
                private float lastX;
                private float lastY;
                private boolean dragged;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (callbacks != null) {
                        callbacks.touchEvent(v, event);
                    }
                    if (!dragEnable) {
                        return false;
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastX = event.getRawX();
                            lastY = event.getRawY();
                            dragged = false;
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            float dx = event.getRawX() - lastX;
                            float dy = event.getRawY() - lastY;
                            if (!dragged && Math.abs(dx) < 8 && Math.abs(dy) < 8) {
                                return false;
                            }
                            dragged = true;
                            lastX = event.getRawX();
                            lastY = event.getRawY();
                            params.x += (int) dx;
                            int maxY = displayHeight != null ? displayHeight.getDisplayRealHeight(v.getContext()) - v.getHeight() : Integer.MAX_VALUE;
                            params.y = Math.max(0, Math.min(params.y + (int) dy, maxY));
                            windowManager.updateViewLayout(v, params);
                            if (callbacks != null) {
                                callbacks.drag(v, event);
                            }
                            return true;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (!dragged) {
                                return false;
                            }
                            if (sidePattern == SidePattern.RESULT_HORIZONTAL) {
                                int screenWidth = v.getResources().getDisplayMetrics().widthPixels;
                                params.x = params.x + v.getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - v.getWidth();
                                windowManager.updateViewLayout(v, params);
                            }
                            if (callbacks != null) {
                                callbacks.dragEnd(v);
                            }
                            return true;
                        default:
                            return false;
                    }
                }
            });
            try {
                windowManager.addView(view, params);
                shownByUser = true;
                FLOATS.put(tag, this);
                if (callbacks != null) {
                    callbacks.createdResult(true, null, view);
                    callbacks.show(view);
                }
            } catch (RuntimeException e) {
                if (callbacks != null) {
                    callbacks.createdResult(false, e.getMessage(), null);
                }
            }
        }
    }
}
