/*
 * Helpers for the web container. They read a WebLoadInfo tag from a view and inflate two error
 * views that share one layout and differ only in image and text. They also split a URL into a
 * Message, detach views, and load images. An image string containing "http" goes to ImageLoader;
 * any other string is treated as a mipmap resource name and resolved through getResource.
 */
package com.calsalia.app.maia.webkit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.app.maia.base.entity.WebLoadInfo;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.ImageLoader;

import java.net.URI;
import java.net.URISyntaxException;

public class WebViewUtils {

    /**
     * Returns the tag only when it is a WebLoadInfo and null otherwise, so callers must check for
     * null.
     */
    public static WebLoadInfo getWebViewTag(View view) {
        if (view.getTag() == null || !(view.getTag() instanceof WebLoadInfo)) {
            return null;
        }
        return (WebLoadInfo) view.getTag();
    }

    /**
     * 创建通用的页面错误的view
     *
     * @param context
     * @return
     */
    public static View createPageNetError(Context context) {
        /**
         * 初始化网络异常的view
         */
        View errorContent = LayoutInflater.from(context).inflate(R.layout.maia_webkit_error_page_content_normal, null);
        // Same layout and views as the service-error page; only the image and message set below
        // differ.
        ImageView ivImg = (ImageView) errorContent.findViewById(R.id.iv_webkit_error_img);
        TextView tvTxt = (TextView) errorContent.findViewById(R.id.tv_webkit_error_txt);
        ivImg.setImageResource(R.mipmap.maia_webkit_error_inter);
        tvTxt.setText(context.getString(R.string.maia_webkit_error_message_nonetwork));
        return errorContent;
    }

    /**
     * 创建通用的页面错误的view
     *
     * @param context
     * @return
     */
    public static View createPageServiceError(Context context) {
        // Inflated with no parent, so the caller must attach the returned view itself.
        View errorContent = LayoutInflater.from(context).inflate(R.layout.maia_webkit_error_page_content_normal, null);
        ImageView ivImg = (ImageView) errorContent.findViewById(R.id.iv_webkit_error_img);
        TextView tvTxt = (TextView) errorContent.findViewById(R.id.tv_webkit_error_txt);

        ivImg.setImageResource(R.mipmap.maia_webkit_error_lose);
        tvTxt.setText(context.getString(R.string.maia_webkit_error_message_lose));
        return errorContent;
    }

    public static Message creatMessage(String url) {
        Message message = new Message();
        URI uri = null;
        try {
            uri = new URI(url);
            if (!TextUtils.isEmpty(url)) {
                message.setUrl(url);
                message.setMessageID(url + System.currentTimeMillis());
            }
            if (!TextUtils.isEmpty(uri.getScheme()) && uri.getScheme() != null) {
                message.setProtocol(uri.getScheme());
            }
            if (!TextUtils.isEmpty(uri.getHost()) && uri.getHost() != null) {
                message.setHost(uri.getHost());
            }

            if (!TextUtils.isEmpty(uri.getPath()) && uri.getPath() != null) {
                message.setPath(uri.getPath());
            }
            if (!TextUtils.isEmpty(uri.getRawQuery()) && uri.getRawQuery() != null) {
                message.setQueryMap(BridgeUtil.getQueryMap(uri.getRawQuery()));
            }
            if (!TextUtils.isEmpty(uri.getFragment()) && uri.getFragment() != null) {
                message.setFragment(uri.getFragment());
            }
        } catch (URISyntaxException e) {
            Logger.e(e);
        }
        return message;
    }

    /**
     * A null view, a view with no parent, or a parent that is not a ViewGroup is left as it is.
     */
    public static void removeSelfFromParent(View view) {
        if (null != view && null != view.getParent()) {
            Object parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup parentGroup = (ViewGroup) parent;
                parentGroup.removeView(view);
            }
        }

    }

    /**
     * The child count check skips removeAllViews when the group is already empty.
     */
    public static void removeAllChild(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        if (count > 0) {
            viewGroup.removeAllViews();
        }
    }


    /**
     * An empty string shows errorImg. A string containing "http" anywhere, not only as a prefix,
     * is loaded remotely. Any other string is looked up as a mipmap name, falling back to errorImg
     * when getResource returns 0.
     */
    public static void loadImage(Context context, ImageView imageView, String imgUrl, int errorImg) {
        if (TextUtils.isEmpty(imgUrl)) {
            imageView.setImageResource(errorImg);
        } else {
            if (imgUrl.contains("http")) {
                ImageLoader.getInstance().showImage(context, imageView, imgUrl, errorImg);
            } else {
                int resId = getResource(context, imgUrl);
                imageView.setImageResource(resId != 0 ? resId : errorImg);
            }
        }
    }


    /**
     * Passes 0 as the error image, so an empty or unknown name sets resource id 0.
     */
    public static void loadImage(Context context, ImageView imageView, String imgUrl) {
        loadImage(context, imageView, imgUrl, 0);
    }

    /***
     * 加载drawable图片
     */
    public static void loadImage(Context context, String imgUrl, final ImageLoadListener imageLoadListener) {
        // Returns without a callback on an empty URL or a null listener. Remote images arrive
        // later through onLoadDrawable. Local names call onLoadResource at once, but only when the
        // id is above 0; otherwise a warning is logged and the listener never hears back.
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        if (imageLoadListener == null) {
            return;
        }
        if (imgUrl.contains("http")) {
            ImageLoader.getInstance().showImage(context, imgUrl, new ImageLoader.DrawableTargetListener() {
                @Override
                public void onResourceReady(Drawable drawable) {
                    imageLoadListener.onLoadDrawable(drawable);
                }
            });
        } else {
            //本地图片， 根据文件加载成功
            int resID = getResource(context, imgUrl);
            if (resID > 0) {
                imageLoadListener.onLoadResource(resID);
            } else {
                LogUtils.w("本地资源不存在|" + imgUrl + "|" + resID);
            }
        }
    }

    //根据图片路径获得图片
    public static void loadImage(Context context, String imgUrl, int width, int height, final ImageLoadListener imageLoadListener) {
        // Unlike the overload above, the local branch calls onLoadResource even when getResource
        // returns 0, so the listener must handle id 0.
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        if (imageLoadListener == null) {
            return;
        }

        if (imgUrl.contains("http")) {
            //网络图片
            ImageLoader.getInstance().showImage(context, imgUrl, width, height, new ImageLoader.DrawableTargetListener() {
                @Override
                public void onResourceReady(Drawable drawable) {
                    imageLoadListener.onLoadDrawable(drawable);
                }
            });
        } else {
            //本地图片
            imageLoadListener.onLoadResource(getResource(context, imgUrl));
        }
    }

    /**
     * Exactly one callback fires per successful load: onLoadDrawable for remote images,
     * onLoadResource for local resource ids.
     */
    public interface ImageLoadListener {

        void onLoadDrawable(Drawable drawable);

        void onLoadResource(int resID);
    }

    /**
     * 根据资源名称获取id
     *
     * @param name
     * @return 0 资源不存在
     */
    public static int getResource(Context context, String name) {
        // Looks only in the mipmap type of the app's own package; getIdentifier returns 0 when the
        // name is not found.
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        int resID = context.getResources().getIdentifier(name, "mipmap", context.getApplicationInfo().packageName);
        LogUtils.e("---------id=" + resID);
        return resID;
    }
}
