/*
 * Opens a share board for WeChat and QQ built from a JSON string. share stores the activity and
 * parsed values in static fields and then opens the board. When the user picks a platform, the
 * board listener reads those statics to build a web link with title, description and thumbnail,
 * and starts the share. The result listener then toasts on the same stored activity. share must
 * therefore run before either listener fires.
 */
package longfor.xiaotian.jpushactivity.tool;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import longfor.xiaotian.jpushactivity.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareUtils {

    /**
     * Like the other static fields, this holds data from the most recent share call and is shared
     * by every caller.
     */
    private static String url;//跳转一下网址

    private static String shareTitle;//分享标题

    private static String adContent;//分享内容

    /**
     * Holds a drawable resource id, not a link.
     */
    private static int imageUrl;//分享缩略图

    private static Activity context;

    private static String platform;

    /**
     * Only the QQ and WEIXIN branches do anything; each records a platform label and shares the
     * stored url, title and content with the resource-id thumbnail.
     */
    private static ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

            if (share_media == SHARE_MEDIA.QQ) {

                platform = "QQ";
                UMWeb web = new UMWeb(url);
                web.setTitle(shareTitle);//标题
                web.setDescription(adContent);//描述
                web.setThumb(new UMImage(context,imageUrl));  //缩略图
                new ShareAction(context).withMedia(web).setPlatform(share_media).setCallback(shareListener).share();

            } else if (share_media == SHARE_MEDIA.WEIXIN) {
                platform = "微信";
                UMWeb web = new UMWeb(url);
                web.setTitle(shareTitle);//标题
                web.setDescription(adContent);//描述
                web.setThumb(new UMImage(context, imageUrl));  //缩略图
                new ShareAction(context).withMedia(web).setPlatform(share_media).setCallback(shareListener).share();
            }
        }
    };

    /**
     * Only onResult acts, showing a success toast on the stored activity; start, error and cancel
     * are ignored.
     */
    private static UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
        }
        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }
        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };


    /**
     * 分享
     * @param context1 发起分享的页面
     * @param params 分享数据（json：url、adTitle、adContent）
     */
    public static void share(Activity context1, String params) {

        // Assigned first because both listeners use this static activity later.
        context=context1;

        try {
            JSONObject shareDataJson = new JSONObject(params);
            // A key that is absent leaves the earlier value in place. For example, a second call
            // with only "url" still shares the previous call's title and content.
            if (shareDataJson.has("url")) {
                url = shareDataJson.optString("url");
            }
            if (shareDataJson.has("adTitle")) {
                shareTitle = shareDataJson.optString("adTitle");
            }
            if (shareDataJson.has("adContent")) {
                adContent = shareDataJson.optString("adContent");
            }

            // Set only when parsing succeeds.
            imageUrl = R.mipmap.ic_launcher;
            } catch (JSONException e) {
            // On malformed JSON the trace is printed and the board still opens below, using values
            // left from earlier calls.
            e.printStackTrace();
        }

        // The board lists only WeChat and QQ, matching the two branches handled in
        // shareBoardlistener.
        new ShareAction(context1).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ).setShareboardclickCallback(shareBoardlistener).open();


    }
}
