/*
 * Manages one app-wide floating ball, built on the EasyFloat library, that shows up to five page
 * icons from the JsBridgeStackManager stack and opens a full-screen list of those pages when
 * tapped. Public calls such as add, show, hide, remove and destory move the ball between not
 * created, shown and hidden. The active flag records whether the float exists, and isShowingByUser
 * records whether it should be visible. firstShow creates the float lazily and fixes its tags and
 * screen size, and setFloatWindowInnerBall reloads the icons after stack changes. Tapping the ball
 * hides it and opens a PopupWindow list built by setViewForItem; dismissing that popup brings the
 * ball back, and each row either opens its page through the registered callback or removes it from
 * the stack.
 */
package com.calsalia.app.maia.webkit.floatwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.calsalia.app.maia.base.biz.service.UIComponentService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.entity.IMaiaFloatWindowCallback;
import com.calsalia.app.maia.base.entity.WebFloatBean;
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.floatwindow.stack.JsBridgeStackManager;
import com.calsalia.app.maia.webkit.view.RelativeLayoutForKeyEvent;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.anim.AppFloatDefaultAnimator;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnInvokeView;
import com.lzf.easyfloat.interfaces.OnPermissionResult;
import com.lzf.easyfloat.permission.PermissionUtils;
import com.lzf.easyfloat.utils.DisplayUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A process-wide singleton whose fields carry the float's state between calls, so every caller
 * must go through getInstance rather than keep its own copy of the flags.
 */
public class FloatWindowManager {
    public static final String TAG = "FloatWindowManager";


    /**
     * The list popup opened from the ball; showAppFloatForItem replaces it on each opening and
     * dismissAppFloatForItem closes it.
     */
    PopupWindow popupWindow;

    boolean isDrag = false; //是否是拖拽操作
    boolean hideByItemLayer = false; //通过item布局而隐藏悬浮窗的。
    boolean itemLayerActive = false; //item布局是否显示

    /**
     * Both tags are null until firstShow runs, so methods that pass defaultFloatTag to the library
     * first check active, which is only set after firstShow has built the float.
     */
    private String defaultFloatTag, defaultFloatTagForItem;
    /**
     * Captured once in firstShow and reused to place the ball and to decide which half of the
     * screen it is on, so a later change of screen size is not picked up.
     */
    private int screenHeight, screenWidth;
    public static final int FLOAT_WIDTH = 60; //悬浮球宽度

    private UIComponentService uiComponentService;

    private boolean active; //悬浮窗是否激活
    private boolean isShowingByUser; //悬浮窗是否由用户设为显示

    private FloatWindowManager() {
    }

    public static FloatWindowManager getInstance() {
        // The holder class is loaded on the first call here, so the instance is created lazily,
        // and the JVM's class initialization guarantees a single instance even under concurrent
        // first calls.
        return FloatWindowManagerInner.sFloatWindowManager;
    }

    private static class FloatWindowManagerInner {
        static FloatWindowManager sFloatWindowManager = new FloatWindowManager();
    }


    public void init() {
        //必须在第一次使用悬浮窗之前进行初始化，并且在整个应用中只需要初始化一次即可。
        EasyFloat.init(GlobalConfig.getApplication(), false);
        // The service is looked up once here and kept in a field; init must run before the first
        // float is shown.
        uiComponentService = RouteProvider.getInstance().getService(UIComponentService.class);
    }


    //添加悬浮窗
    public void add() {
        // When the float already exists, its icons are rebuilt from the current stack before it is
        // shown again, so pages added while it was hidden appear. Otherwise the float is created
        // from scratch.
        if (active) {
            setFloatWindowInnerBall(EasyFloat.getAppFloatView(defaultFloatTag));
            // The public checkPermission invokes the callback at once, so the show happens
            // synchronously on this call.
            checkPermission(new CheckPermissionCallback() {
                @Override
                public void hasPermission() {
                    EasyFloat.showAppFloat(defaultFloatTag);
                }
            });

        } else {
            firstShow();
        }
    }

    private void firstShow() {
        // The tag joins the app key and environment, giving each app and environment pair its own
        // float, and the item tag adds an "item" suffix to that same key.
        defaultFloatTag = GlobalConfig.getAppKey() + "env" + GlobalConfig.getAppEnv();
        defaultFloatTagForItem = GlobalConfig.getAppKey() + "env" + GlobalConfig.getAppEnv() + "item";
        screenHeight = ScreenUtils.getScreenHeight();
        screenWidth = ScreenUtils.getScreenWidth();
        // Because the callback runs immediately, firstShowAppFloat is called inside firstShow and
        // sets active before this method returns.
        checkPermission(new CheckPermissionCallback() {
            @Override
            public void hasPermission() {
                firstShowAppFloat();
            }
        });
    }


    public void remove() {
        TopActivityProvider.getInstance().getTopActivity();
        // Does nothing until the float has been created. With an empty page stack the float is
        // dismissed entirely; otherwise the icons are refreshed, and the ball is re-shown only if
        // the user had not hidden it.
        if (active) {
            if (JsBridgeStackManager.get().getCurrentStackMap().size() == 0) {
                destory();
            } else {
                setFloatWindowInnerBall(EasyFloat.getAppFloatView(defaultFloatTag));
                if (isShowingByUser) {
                    checkPermission(new CheckPermissionCallback() {
                        @Override
                        public void hasPermission() {
                            EasyFloat.showAppFloat(defaultFloatTag);
                        }
                    });
                }
            }
        }
    }

    /**
     * 通过tag刷新悬浮窗，并按需隐藏
     */
    public void removeByPageTag(boolean isHidden) {
        TopActivityProvider.getInstance().getTopActivity();
        // Unlike remove, visibility here follows the isHidden argument rather than
        // isShowingByUser, and isShowingByUser is left unchanged, so a later showByMaiaInner still
        // follows the user's last choice.
        if (active) {
            if (JsBridgeStackManager.get().getCurrentStackMap().size() == 0) {
                destory();
            } else {
                setFloatWindowInnerBall(EasyFloat.getAppFloatView(defaultFloatTag));

                if (!isHidden) {
                    checkPermission(new CheckPermissionCallback() {
                        @Override
                        public void hasPermission() {
                            EasyFloat.showAppFloat(defaultFloatTag);
                        }
                    });
                } else {
                    EasyFloat.hideAppFloat(defaultFloatTag);
                }
            }
        }
    }

    //通过悬浮菜单删除收藏导致刷新
    public void removeByFloatWindowDialog(int size) {
        // The caller passes the stack size after a removal. Zero dismisses the float, and any
        // other value rebuilds the icon group to match the smaller stack.
        if (active) {
            if (size == 0) {
                destory();
            } else {
                setFloatWindowInnerBall(EasyFloat.getAppFloatView(defaultFloatTag));
            }
        }
    }


    public void showByMaiaInner() {
        // Re-shows the ball only when the user last left it visible, pairing with hideByMaiaInner,
        // which hides it without touching isShowingByUser.
        if (isShowingByUser) {
            show();
        }
    }

    public void hideByMaiaInner() {
        // isShowingByUser is kept true here, so showByMaiaInner can bring the ball back
        // afterwards.
        if (active && isShowingByUser) {
            EasyFloat.hideAppFloat(defaultFloatTag);
        }
    }

    public void show() {
        TopActivityProvider.getInstance().getTopActivity();
        Map<String, WebFloatBean> currentStackMap = JsBridgeStackManager.get().getCurrentStackMap();
        // With no pages on the stack there is nothing to show, so neither the user flag nor the
        // float is touched.
        if (currentStackMap.isEmpty()) {
            return;
        }
        // Marks the ball as user-visible before showing it. On the not-created path,
        // firstShowAppFloat sets the same flag itself.
        if (active) {
            isShowingByUser = true;
            checkPermission(new CheckPermissionCallback() {
                @Override
                public void hasPermission() {
                    EasyFloat.showAppFloat(defaultFloatTag);
                }
            });

        } else {
            // The first show builds the float, and with it the tags and cached screen size that
            // every later call relies on.
            firstShow();
        }
    }

    public void hide() {
        TopActivityProvider.getInstance().getTopActivity();
        if (!active) {
            return;
        }
        EasyFloat.hideAppFloat(defaultFloatTag);
        // Clearing this flag stops remove and showByMaiaInner from bringing the ball back until
        // show is called again.
        isShowingByUser = false;
    }

    public void hideByItemLayer() {
        TopActivityProvider.getInstance().getTopActivity();
        if (!active) {
            return;
        }
        EasyFloat.hideAppFloat(defaultFloatTag);
        // The flag tells the popup's dismiss listener and the row click handlers that the ball was
        // hidden only for the list, so they call show and then clear it.
        hideByItemLayer = true;
    }

    public void destory() {
        TopActivityProvider.getInstance().getTopActivity();
        if (active) {
            // After dismissal active is false, so the next add or show goes through firstShow and
            // builds a new float.
            EasyFloat.dismissAppFloat(defaultFloatTag);
            active = false;
        }
    }

    /**
     * 不能代替 FloatWindowManager.getInstance().init()
     *
     * @param clz 设置不需要展示悬浮窗的Activity
     */
    public void setFilter(Class<?>... clz) {
        // The activity classes are forwarded unchanged to the library's filter list.
        EasyFloat.filterActivities(clz);
    }

    private void imageLoaderLoadNet(String imageUrl, ImageView imageView, boolean fitCenter
            , boolean skipMemoryCache, boolean isToCircleView, int errorResImgId, int loadingResImgId) {
        // Uses the application context, so the request is tied to the application rather than to
        // any one activity's lifecycle. The placeholder resource shows while loading, the error
        // resource shows on failure, and the loaded bitmap goes through
        // CircleBitmapTransformation.
        Glide.with(GlobalConfig.getApplication())
                .load(imageUrl)
                .centerCrop()
                .error(errorResImgId)
                .placeholder(loadingResImgId)
                .transform(new CircleBitmapTransformation())
                .into(imageView);

    }

    /**
     * Fills the ball layout with one icon per stacked page and shows only the matching group
     * (rLContent1 for one page up to rLContent5 for five). It also wires the tap that opens the
     * list. It runs both when the library inflates the layout and on each refresh with the
     * existing float view.
     */
    private void setFloatWindowInnerBall(View view) {

        RelativeLayout rLContent1 = view.findViewById(R.id.maia_webkit_floatwindow_rLContent1);
        ImageView iv11 = view.findViewById(R.id.maia_webkit_floatwindow_iv11);

        RelativeLayout rLContent2 = view.findViewById(R.id.maia_webkit_floatwindow_rLContent2);
        ImageView iv21 = view.findViewById(R.id.maia_webkit_floatwindow_iv21);
        ImageView iv22 = view.findViewById(R.id.maia_webkit_floatwindow_iv22);

        RelativeLayout rLContent3 = view.findViewById(R.id.maia_webkit_floatwindow_rLContent3);
        ImageView iv31 = view.findViewById(R.id.maia_webkit_floatwindow_iv31);
        ImageView iv32 = view.findViewById(R.id.maia_webkit_floatwindow_iv32);
        ImageView iv33 = view.findViewById(R.id.maia_webkit_floatwindow_iv33);

        RelativeLayout rLContent4 = view.findViewById(R.id.maia_webkit_floatwindow_rLContent4);
        ImageView iv41 = view.findViewById(R.id.maia_webkit_floatwindow_iv41);
        ImageView iv42 = view.findViewById(R.id.maia_webkit_floatwindow_iv42);
        ImageView iv43 = view.findViewById(R.id.maia_webkit_floatwindow_iv43);
        ImageView iv44 = view.findViewById(R.id.maia_webkit_floatwindow_iv44);

        RelativeLayout rLContent5 = view.findViewById(R.id.maia_webkit_floatwindow_rLContent5);
        ImageView iv51 = view.findViewById(R.id.maia_webkit_floatwindow_iv51);
        ImageView iv52 = view.findViewById(R.id.maia_webkit_floatwindow_iv52);
        ImageView iv53 = view.findViewById(R.id.maia_webkit_floatwindow_iv53);
        ImageView iv54 = view.findViewById(R.id.maia_webkit_floatwindow_iv54);
        ImageView iv55 = view.findViewById(R.id.maia_webkit_floatwindow_iv55);


        Map<String, WebFloatBean> currentStackMap = JsBridgeStackManager.get().getCurrentStackMap();
        int size = currentStackMap.size();
        // Copies the map values into a list in the map's iteration order, so the branches below
        // can place entries by index.
        List<WebFloatBean> floatBeans = new ArrayList<>();
        if (!currentStackMap.isEmpty()) {
            for (Map.Entry<String, WebFloatBean> entry : currentStackMap.entrySet()) {
                floatBeans.add(entry.getValue());
            }
        }
        // Only sizes one to five have a branch. For zero or more than five pages, no icon is
        // loaded and the five groups keep whatever visibility they had before.
        if (size == 1) {
            imageLoaderLoadNet(floatBeans.get(0).getImageUrl(), iv11, true, true
                    , true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
            rLContent1.setVisibility(View.VISIBLE);
            rLContent2.setVisibility(View.GONE);
            rLContent3.setVisibility(View.GONE);
            rLContent4.setVisibility(View.GONE);
            rLContent5.setVisibility(View.GONE);
        } else if (size == 2) {
            imageLoaderLoadNet(floatBeans.get(0).getImageUrl(), iv21, true, true
                    , true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
            imageLoaderLoadNet(floatBeans.get(1).getImageUrl(), iv22, true, true
                    , true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);

            rLContent1.setVisibility(View.GONE);
            rLContent2.setVisibility(View.VISIBLE);
            rLContent3.setVisibility(View.GONE);
            rLContent4.setVisibility(View.GONE);
            rLContent5.setVisibility(View.GONE);

        } else if (size == 3) {
            imageLoaderLoadNet(floatBeans.get(0).getImageUrl(), iv31, true, true
                    , true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
            imageLoaderLoadNet(floatBeans.get(1).getImageUrl(), iv32, true, true
                    , true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
            imageLoaderLoadNet(floatBeans.get(2).getImageUrl(), iv33, true, true
                    , true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);

            rLContent1.setVisibility(View.GONE);
            rLContent2.setVisibility(View.GONE);
            rLContent3.setVisibility(View.VISIBLE);
            rLContent4.setVisibility(View.GONE);
            rLContent5.setVisibility(View.GONE);
        } else if (size == 4) {
            imageLoaderLoadNet(floatBeans.get(0).getImageUrl(), iv41, true, true
                    , true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
            imageLoaderLoadNet(floatBeans.get(1).getImageUrl(), iv42, true, true
                    , true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
            imageLoaderLoadNet(floatBeans.get(2).getImageUrl(), iv43, true, true
                    , true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
            imageLoaderLoadNet(floatBeans.get(3).getImageUrl(), iv44, true, true
                    , true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);

            rLContent1.setVisibility(View.GONE);
            rLContent2.setVisibility(View.GONE);
            rLContent3.setVisibility(View.GONE);
            rLContent4.setVisibility(View.VISIBLE);
            rLContent5.setVisibility(View.GONE);
        } else if (size == 5) {
            imageLoaderLoadNet(floatBeans.get(0).getImageUrl(), iv51, true, true
                    , true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
            imageLoaderLoadNet(floatBeans.get(1).getImageUrl(), iv52, true, true
                    , true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
            imageLoaderLoadNet(floatBeans.get(2).getImageUrl(), iv53, true, true
                    , true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
            imageLoaderLoadNet(floatBeans.get(3).getImageUrl(), iv54, true, true
                    , true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
            imageLoaderLoadNet(floatBeans.get(4).getImageUrl(), iv55, true, true
                    , true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
            rLContent1.setVisibility(View.GONE);
            rLContent2.setVisibility(View.GONE);
            rLContent3.setVisibility(View.GONE);
            rLContent4.setVisibility(View.GONE);
            rLContent5.setVisibility(View.VISIBLE);
        }

        View rLContent = view.findViewById(R.id.maia_webkit_floatwindow_rLContent);
        // On tap, the listener records the float root's screen position and the clicked content's
        // measured height; setViewForItem later reads these fields to place the list below or
        // above the ball.
        rLContent.setOnClickListener(v -> {
            // The height comes from the clicked content view, while the position comes from the
            // float root view captured from the enclosing method.
            int view_height = v.getMeasuredHeight();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int location_x = location[0];
            int location_y = location[1];

            this.location_x = location_x;
            this.location_y = location_y;
            this.view_height = view_height;

            showAppFloatForItem();
        });
    }

    /**
     * Written by the ball's click listener just before showAppFloatForItem runs and read by
     * setViewForItem. They stay zero until the ball has been tapped once.
     */
    private int location_x;
    private int location_y;
    private int view_height;


    /**
     * 初次实例化appFloat
     */
    private void firstShowAppFloat() {
        // Builds the float through the library's builder on the top activity and registers the
        // touch callbacks that switch its background. It starts at the right edge, vertically
        // centred: with screenWidth 1080 and a density of 3, FLOAT_WIDTH 60dp is 180px, so x is
        // 900 and y is half the screen height.
        EasyFloat.with(TopActivityProvider.getInstance().getTopActivity())
                // 设置浮动窗口tag
                .setTag(defaultFloatTag)
                // 设置显示模式：仅前台显示
                .setShowPattern(ShowPattern.FOREGROUND)
                .setLocation(screenWidth - ScreenUtils.dpToPxInt(FLOAT_WIDTH), screenHeight / 2)
                .setAppFloatAnimator(new AppFloatDefaultAnimator())
                .setLayout(R.layout.maia_webkit_floatwindow_appscale, new OnInvokeView() {
                    @Override
                    public void invoke(View view) {
                        // The library calls this with the inflated view, so the icons are filled
                        // in from the stack at creation time.
                        setFloatWindowInnerBall(view);
                    }
                })
                .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                .setDragEnable(true)
                .hasEditText(false)
                .setMatchParent(false, false)
                // 显示高度排除虚拟导航栏
                .setDisplayHeight(DisplayUtils.INSTANCE::rejectedNavHeight)
                .registerCallbacks(new OnFloatCallbacks() {
                    @Override
                    public void createdResult(boolean b, String s, View view) {
                        Log.e(TAG, b + ":::" + s + ":::");
                    }

                    @Override
                    public void show(View view) {
                        Log.e(TAG, "show");
                    }

                    @Override
                    public void hide(View view) {
                        Log.e(TAG, "hide");
                    }

                    @Override
                    public void dismiss() {
                        Log.e(TAG, "dismiss");
                    }

                    @Override
                    public void touchEvent(View view, MotionEvent event) {
                        Log.e("event.action:", event.getAction() + "touchEvent");
                        // A press first shows the drag background and resets isDrag. On release or
                        // cancel, a drag keeps that background, while a plain tap restores the
                        // side-dependent background through setFloatWindowBackground.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            isDrag = false;
                            setFloatWindowBackgroundForDragOrTouchDown(view);
                        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            if (isDrag) {
                                setFloatWindowBackgroundForDragOrTouchDown(view);
                            } else {
                                setFloatWindowBackground(view);
                            }
                        }
                    }

                    @Override
                    public void drag(View view, MotionEvent event) {
                        Log.e("event.action:", event.getAction() + "drag");
                        // Marks the gesture as a drag so the later ACTION_UP does not switch back
                        // to the side background while dragEnd is still pending.
                        isDrag = true;
                        setFloatWindowBackgroundForDragOrTouchDown(view);
                    }

                    @Override
                    public void dragEnd(View view) {
                        // Once the drag ends, the ball has settled at its new position, so the
                        // background is recomputed from which half of the screen it now sits in.
                        isDrag = false;
                        Log.e("event.action:", "dragEnd");
                        setFloatWindowBackground(view);
                    }
                })
                .show();
        // Both flags are set right after show is requested, so later calls take the active path
        // and treat the ball as user-visible.
        active = true;
        isShowingByUser = true;
    }


    /**
     * 实例化item层的布局popwindow
     */
    private void showAppFloatForItem() {
        // Hides the ball first and sets hideByItemLayer, so the dismiss listener below knows to
        // bring it back.
        hideByItemLayer();

        Activity activity = TopActivityProvider.getInstance().getTopActivity();
        View dialogContent = LayoutInflater.from(activity).inflate(R.layout.maia_webkit_floatwindow_dialog, null);
        // Any earlier popup is closed and dropped before a new one is built, so only one list is
        // open at a time.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
        // A full-screen, focusable popup. A non-null background drawable lets a PopupWindow react
        // to outside touches and the back key on older platform versions.
        popupWindow = new PopupWindow(dialogContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether from a row tap, the backdrop or the system. It
                // re-shows the ball only if it was hidden for the list, then clears the flag so a
                // second dismissal does nothing.
                if (hideByItemLayer) {
                    show();
                    hideByItemLayer = false;
                }
            }
        });
        // The content must be built before the popup is shown. setViewForItem reads the position
        // fields saved by the ball's click listener.
        setViewForItem(dialogContent);
        popupWindow.showAsDropDown(activity.getWindow().getDecorView());
        itemLayerActive = true;
    }

    public void dismissAppFloatForItem() {

        // Closes the list only when it was opened here and is still on screen. The dismiss call
        // triggers the popup's dismiss listener, which restores the ball.
        if (itemLayerActive && popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            itemLayerActive = false;
        }
    }


    /**
     * Fills the list content with one row per stacked page, then positions the column beside the
     * ball. The column goes below the ball when it fits and above it otherwise, on the same side
     * of the screen as the ball.
     */
    void setViewForItem(View viewValues) {
        Activity activity = TopActivityProvider.getInstance().getTopActivity();

        int location_x = this.location_x;
        int location_y = this.location_y;
        int view_height = this.view_height;

        RelativeLayout lLcontent = viewValues.findViewById(R.id.lLcontent);
        RelativeLayoutForKeyEvent rlContent = viewValues.findViewById(R.id.rlContent);
        // Tapping the backdrop closes the list. When the popup was showing, its dismiss listener
        // has already re-shown the ball and cleared the flag, so the check here only acts if the
        // popup was not showing.
        rlContent.setOnClickListener(view -> {
            dismissAppFloatForItem();
            if (hideByItemLayer) {
                show();
                hideByItemLayer = false;
            }
        });
        lLcontent.removeAllViews();
        Map<String, WebFloatBean> currentStackMap = JsBridgeStackManager.get().getCurrentStackMap();
        if (!currentStackMap.isEmpty()) {
            // The rows use the drawable named for the opposite side from the ball: corners_left
            // when the ball is on the right half, corners_right when it is on the left.
            int backgroudImg = R.drawable.maia_webkit_corners_left;
            //悬浮框在右边的时候。
            if (location_x > screenWidth / 2) {
                backgroudImg = R.drawable.maia_webkit_corners_left;
            } else {
                backgroudImg = R.drawable.maia_webkit_corners_right;
            }
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.removeAllViews();
            // Accumulates an estimated column height of 72dp per page, which is used below to
            // choose between placing the list below or above the ball.
            int mLv = 0;
            for (Map.Entry<String, WebFloatBean> entry : currentStackMap.entrySet()) {
                WebFloatBean bean = entry.getValue();
                View view = LayoutInflater.from(activity).inflate(R.layout.maia_webkit_floatwindow_dialog_item, null);
                // A 12dp spacer added after each row. The close handler removes it together with
                // its row so no extra gaps remain.
                TextView v = new TextView(activity);
                v.setHeight(ScreenUtils.dpToPxInt(12));
                v.setBackgroundResource(R.color.maia_webkit_color_80f2f2f2);
                view.setBackgroundResource(backgroudImg);
                ImageView ivicon = view.findViewById(R.id.maia_webkit_floatwindow_item_iv);
                imageLoaderLoadNet(bean.getImageUrl(), ivicon, true, true
                        , true, R.mipmap.ic_maia_webkit_floatwindow_defaultball, R.mipmap.ic_maia_webkit_floatwindow_defaultball);
                TextView tvTitle = view.findViewById(R.id.maia_webkit_floatwindow_item_tv);
                tvTitle.setText(bean.getTitle());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayout.addView(view, params);
                linearLayout.addView(v, params);
                // Opening a page first restores the ball, then hands the bean and its float window
                // id to the registered callback, if any, and finally closes the list.
                view.setOnClickListener(view1 -> {
                    if (hideByItemLayer) {
                        show();
                        hideByItemLayer = false;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_float_window", true);
                    IMaiaFloatWindowCallback floatWindowCallback = BundleHandlerContainer.getInstance().getFloatWindowCallback();
                    if (floatWindowCallback != null) {
                        floatWindowCallback.onPageOpen(bean, bean.getFloatWindowId());
                    }
                    dismissAppFloatForItem();
                });
                view.findViewById(R.id.maia_webkit_floatwindow_item_ivclose).setOnClickListener(view1 -> {
                    // Only a state of 1 from the stack manager leads to a refresh. The new stack
                    // size then either destroys the ball and closes the list when it is zero, or
                    // rebuilds the ball's icons and drops just this row and its spacer.
                    int state = JsBridgeStackManager.get().removePageCollection(bean);
                    if (1 == state) {
                        int size = JsBridgeStackManager.get().getCurrentStackMap().size();
                        FloatWindowManager.getInstance().removeByFloatWindowDialog(size);
                        if (size == 0) {
                            dismissAppFloatForItem();
                            // Cleared again after the dismissal so that no later handler tries to
                            // re-show a ball that has just been destroyed.
                            hideByItemLayer = false;
                        } else {
                            linearLayout.removeView(view);
                            linearLayout.removeView(v);
                        }
                    }
                });
                mLv += ScreenUtils.dpToPxInt(72);
            }
            int topMargin = location_y + view_height;
            int left_Margin = ScreenUtils.dpToPxInt(16);

            int mLp = 0;
            // If the column does not fit below the ball with a 16dp margin, it is placed above; if
            // that would start within the margin of the top, it is centred vertically. Example at
            // density 3 with a 2340px screen, three pages (mLv 648) and the ball at y 1800, height
            // 180: the space below is 312, so the top margin becomes 1800 - 648 = 1152. With the
            // ball at y 200 instead, the top margin is 380.
            if (mLv > (screenHeight - location_y - view_height - left_Margin)) {
                mLp = location_y - mLv;
                if (mLp < left_Margin) {
                    // Centring fallback: with nine pages (mLv 1944) and the ball at y 300, 300 -
                    // 1944 is below 48, so the top margin becomes 1170 - 972 = 198.
                    mLp = screenHeight / 2 - mLv / 2;
                }
            } else {
                mLp = topMargin;
            }
            RelativeLayout.LayoutParams lP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lP.topMargin = mLp;
            //悬浮框在右边的时候。
            if (location_x > screenWidth / 2) {
                lP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                lP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            lLcontent.addView(linearLayout, lP);

        }
    }

    //根据悬浮球在屏幕上的位置设置悬浮窗的背景
    private void setFloatWindowBackground(View view) {
        // Reads the ball's current screen x. With screenWidth 1080, an x of 900 is past 540, so
        // the content gets corners_left; an x of 100 gets corners_right.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int location_x = location[0];

        //悬浮框在右边的时候。
        if (location_x > screenWidth / 2) {
            view.findViewById(R.id.maia_webkit_floatwindow_rLContent).setBackgroundResource(R.drawable.maia_webkit_corners_left);
        } else {
            view.findViewById(R.id.maia_webkit_floatwindow_rLContent).setBackgroundResource(R.drawable.maia_webkit_corners_right);
        }
    }

    private void setFloatWindowBackgroundForDragOrTouchDown(View view) {
        // The same drawable is used for both press and drag, regardless of which side the ball is
        // on.
        view.findViewById(R.id.maia_webkit_floatwindow_rLContent).setBackgroundResource(R.drawable.maia_webkit_corners_red_oval);
    }

    /**
     * 请在主线程中调用
     */
    private void checkPermission() {
        // Shows the ball directly when the library reports the overlay permission is granted.
        // Otherwise it asks with a dialog whose confirm button calls firstShowAppFloat, and whose
        // cancel button does nothing.
        Activity activity = TopActivityProvider.getInstance().getTopActivity();
        if (PermissionUtils.checkPermission(activity)) {
            firstShowAppFloat();
        } else {
            new AlertDialog.Builder(activity)
                    .setMessage("使用浮窗功能，需要您授权悬浮窗权限。")
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            firstShowAppFloat();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
    }

    /**
     * Callback run once the ball may be shown; the checkPermission variants call it either at once
     * or after the permission flow.
     */
    public interface CheckPermissionCallback {
        void hasPermission();
    }

    /**
     * 不做权限检查，直接回调
     */
    public void checkPermission(final CheckPermissionCallback callback) {
        callback.hasPermission();
    }


    public void checkPermissionByUser(final CheckPermissionCallback callback) {
        // Calls back at once if the overlay permission is already granted. Otherwise a dialog is
        // shown. Confirming starts the library's permission request, which calls back only if the
        // user grants it and shows a toast if not. Cancelling just closes the dialog, and the
        // callback never runs.
        Activity activity = TopActivityProvider.getInstance().getTopActivity();
        if (PermissionUtils.checkPermission(activity)) {
            callback.hasPermission();
        } else {
            new AlertDialog.Builder(activity)
                    .setMessage("使用浮窗功能，需要您授权悬浮窗权限。")
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionUtils.requestPermission(activity, new OnPermissionResult() {
                                @Override
                                public void permissionResult(boolean isOpen) {
                                    if (isOpen) {
                                        callback.hasPermission();
                                    }else {
                                        MainThreadPostUtils.toast("请开启悬浮窗权限，否则悬浮球功能将无法正常使用");
                                    }
                                }
                            });
                            // The dialog is closed right after the request starts; the result
                            // arrives later through permissionResult.
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * A Glide transformation that crops a bitmap to a centred circle. Its cache identity comes
     * from the fixed ID, so all instances are equal and share cached results.
     */
    private static class CircleBitmapTransformation extends BitmapTransformation {
        private static final String ID = "com.calsalia.app.maia.webkit.floatwindow.FloatWindowManager$CircleBitmapTransformation";
        /**
         * CHARSET comes from Glide's Key interface (UTF-8), and these bytes feed the disk cache
         * key below.
         */
        private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return circleCrop(pool, toTransform);
        }

        @Override
        public boolean equals(Object o) {
            // Equality by type alone is consistent with hashCode and the disk key, which are both
            // derived only from the constant ID.
            return o instanceof CircleBitmapTransformation;
        }

        @Override
        public int hashCode() {
            return ID.hashCode();
        }

        // com.bumptech.glide.load.Key
        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            messageDigest.update(ID_BYTES);
        }

        private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
            if (source == null) {
                return null;
            }
            // The circle size comes from the shorter side of the source, not from outWidth and
            // outHeight. A 300x200 source gives size 200, a crop offset of x 50 and y 0, and a
            // circle of radius 100 centred at (100, 100).
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
            // Reuses a bitmap from Glide's pool when one is available, and allocates a new
            // ARGB_8888 bitmap otherwise.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // CLAMP tiling is used because the shader is drawn only within the square's bounds.
            // Anti-aliasing smooths the circle's edge, and pixels outside the circle are not
            // drawn.
            BitmapShader shader = new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }
    }
}
