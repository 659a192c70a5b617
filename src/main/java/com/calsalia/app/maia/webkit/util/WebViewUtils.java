/*
 * Helpers for the web container: reading the WebLoadInfo stored as a view's tag, inflating the two
 * error pages, splitting a URL into a Message, detaching views, and loading images. The loadImage
 * overloads share one rule: a string containing "http" goes to ImageLoader, and anything else is
 * treated as a mipmap name through getResource.
 */
package com.calsalia.app.maia.webkit.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.app.maia.base.entity.WebLoadInfo;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.ImageLoader;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WebViewUtils {

    /**
     * 获取WebView对应的当前WebLoadInfo
     */
    public static WebLoadInfo getWebViewTag(View webView) {
        if (null == webView.getTag() || !(webView.getTag() instanceof WebLoadInfo)) {
            return null;
        }
        return (WebLoadInfo) webView.getTag();
    }

    /**
     * 无网络默认图和文案
     */
    public static View createPageNetError(Context mContext) {
        // Inflated with a null root, so the returned view has no parent and the layout's root
        // layout params are not applied until it is added somewhere.
        View errorView = LayoutInflater.from(mContext).inflate(R.layout.maia_webkit_error_page_content_normal, null);
        ImageView imgError = errorView.findViewById(R.id.iv_webkit_error_img);
        TextView tvMessage = errorView.findViewById(R.id.tv_webkit_error_txt);
        imgError.setImageResource(R.mipmap.maia_webkit_error_inter);
        tvMessage.setText(mContext.getString(R.string.maia_webkit_error_message_nonetwork));
        return errorView;
    }

    /**
     * 服务器遗失默认图和文案
     */
    public static View createPageServiceError(Context mContext) {
        View errorView = LayoutInflater.from(mContext).inflate(R.layout.maia_webkit_error_page_content_normal, null);
        ImageView imgError = errorView.findViewById(R.id.iv_webkit_error_img);
        TextView tvMessage = errorView.findViewById(R.id.tv_webkit_error_txt);
        imgError.setImageResource(R.mipmap.maia_webkit_error_lose);
        tvMessage.setText(mContext.getString(R.string.maia_webkit_error_message_lose));
        return errorView;
    }

    /**
     * Fills only the parts the URL has; if any step throws, the catch stops filling and the
     * Message is returned with whatever was set so far.
     */
    public static Message creatMessage(String urlStr) {
        Message msgObj = new Message();
        try {
            Uri uri = Uri.parse(urlStr);
            // set url
            if (!TextUtils.isEmpty(urlStr)) {
                msgObj.setUrl(urlStr);
                // create_msgid
                msgObj.setMessageID(urlStr + System.currentTimeMillis());
            }
            //set protocol
            if (!TextUtils.isEmpty(uri.getScheme()) && uri.getScheme() != null) {
                msgObj.setProtocol(uri.getScheme());
            }
            // set host
            if (!TextUtils.isEmpty(uri.getHost()) && uri.getHost() != null) {
                msgObj.setHost(uri.getHost());
            }
            // set path
            if (!TextUtils.isEmpty(uri.getPath()) && uri.getPath() != null) {
                msgObj.setPath(uri.getPath());
            }
            // set query
            Map<String, String> querys = new HashMap<>();
            // For an opaque URI such as mailto:x, getQueryParameterNames throws
            // UnsupportedOperationException, so the query map and fragment are never set. Empty
            // names are skipped, and a repeated name keeps only its first value.
            Set<String> queryKeys = uri.getQueryParameterNames();
            for (String name : queryKeys) {
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                querys.put(name, uri.getQueryParameter(name));
            }
            msgObj.setQueryMap(querys);
            // set fragment
            if (!TextUtils.isEmpty(uri.getFragment()) && uri.getFragment() != null) {
                msgObj.setFragment(uri.getFragment());
            }
        } catch (Exception e) {
        }
        return msgObj;
    }

    public static void removeSelfFromParent(View view) {
        if (view == null) return;
        if (view.getParent() != null) {
            ViewGroup vg = (ViewGroup) view.getParent();
            if (vg instanceof ViewGroup) {
                vg.removeView(view);
            }
        }
    }

    public static void removeAllChild(ViewGroup viewGroup) {
        if (viewGroup.getChildCount() > 0) {
            viewGroup.removeAllViews();
        }
    }

    /**
     * Any URL containing http, https included, goes to ImageLoader with the default id; other
     * strings are looked up as mipmap names, and an unknown name (id 0) shows the default.
     */
    public static void loadImage(Context context, final ImageView imgView, String imgUrl, int defalutResourceId) {
        if (TextUtils.isEmpty(imgUrl)) {
            imgView.setImageResource(defalutResourceId);
            return;
        }
        if (imgUrl.contains("http")) {
            ImageLoader.getInstance().showImage(context, imgView, imgUrl, defalutResourceId);
        } else {
            int resId = getResource(context, imgUrl);
            imgView.setImageResource(resId != 0 ? resId : defalutResourceId);
        }
    }

    public static void loadImage(Context context, final ImageView imgView, String imgUrl) {
        // Passes 0 as the default, so an empty or unknown name sets resource 0 on the view.
        loadImage(context, imgView, imgUrl, 0);
    }

    /**
     * Does nothing for an empty URL or a null listener; a local name that resolves to no id is
     * only logged, so the listener is never called.
     */
    public static void loadImage(Context context, String imgUrl, final ImageLoadListener listener) {
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }

        if (null == listener) {
            return;
        }

        if (imgUrl.contains("http")) {
            ImageLoader.getInstance()
                    .showImage(context, imgUrl, new ImageLoader.DrawableTargetListener() {
                        @Override
                        public void onResourceReady(Drawable resource) {
                            listener.onLoadDrawable(resource);
                        }
                    });
        } else {
            int resId = getResource(context, imgUrl);
            if (resId > 0) {
                listener.onLoadResource(resId);
            } else {
                LogUtils.w("本地资源不存在|" + imgUrl + "|" + resId);
            }
        }
    }

    public static void loadImage(Context context, String imgUrl, int w, int h, final ImageLoadListener l) {
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }

        if (null == l) {
            return;
        }

        if (imgUrl.contains("http")) {
            ImageLoader.getInstance().showImage(context, imgUrl, w, h, new ImageLoader.DrawableTargetListener() {
                @Override
                public void onResourceReady(Drawable resource) {
                    l.onLoadDrawable(resource);
                }
            });
        } else {
            // Unlike the overload above, the id is passed on even when it is 0 for an unknown
            // name; w and h are used only for http URLs.
            l.onLoadResource(getResource(context, imgUrl));
        }
    }

    /**
     * Receives a Drawable for http images and a mipmap id for local names.
     */
    public interface ImageLoadListener {
        void onLoadDrawable(Drawable drawable);

        void onLoadResource(int resId);
    }

    /**
     * 统计参数为true数量
     *
     * @param pars 参数数组
     * @return 参数为true数量
     */
    public static int decideTrueCount(boolean... pars) {
        // Counts true arguments; a null or empty array gives 0, and (true, false, true) gives 2.
        int trueCount = 0;
        if (null == pars || pars.length <= 0) {
            return trueCount;
        }
        for (boolean condit : pars) {
            if (true == condit) {
                trueCount++;
            }
        }
        return trueCount;
    }

    public static int getResource(Context context, String imgName) {
        if (TextUtils.isEmpty(imgName)) {
            return 0;
        }
        // Looks the name up as a mipmap in the app's own package; getIdentifier returns 0 when no
        // such resource exists, which callers treat as missing.
        int imageResource = context.getResources().getIdentifier(imgName, "mipmap", context.getApplicationInfo().packageName);
        LogUtils.e("---------id=" + imageResource);
        return imageResource;
    }
}
