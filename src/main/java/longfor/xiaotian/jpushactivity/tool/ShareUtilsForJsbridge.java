/*
 * Turns a JSON share request into a share sheet: share() parses the string into static fields,
 * then showShareDialog() copies those fields into a ShareModel for the routed ShareService. The
 * fields are shared by all calls, so each request overwrites the last, and the dialog reads them
 * only after share() has set them. A missing title, desc or picture falls back to the app name, an
 * empty string or the launcher icon's resource URI.
 */
package longfor.xiaotian.jpushactivity.tool;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.ShareService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.entity.OnShareListener;
import com.calsalia.app.maia.base.entity.ShareModel;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;

import java.util.ArrayList;
import java.util.List;

import longfor.xiaotian.jpushactivity.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享的工具类
 */

public class ShareUtilsForJsbridge {
    private static Activity context;
    private static String adContent;
    private static String shareTitle;

    private static String imageUrl;

    //需要展示分享的url
    private static String url;

    private static final String COPYLINK = "copyLink";
    private static String platform;

    public static void share(Activity context, String sharejson) {
        ShareUtilsForJsbridge.context = context;
        JSONObject json;
        try {
            json = new JSONObject(sharejson);
            //分享最重要的字段,必须有
            if (!json.has("url")) {
                Toast.makeText(context, "分享链接不可为空！", Toast.LENGTH_LONG).show();
                return;
            }
            url = json.optString("url");
            if (json.has("title")) {
                shareTitle = json.optString("title");
            } else {
                shareTitle = context.getString(R.string.app_name);
            }

            if (json.has("desc")) {
                adContent = json.optString("desc");
            } else {
                adContent = "";
            }

            if (json.has("picture")) {
                imageUrl = json.optString("picture");
            } else {
                imageUrl = imageTranslateUri(context, R.mipmap.ic_launcher);
            }

        } catch (JSONException e) {
            // A malformed string still reaches showShareDialog, which then shares whatever values
            // the static fields hold from an earlier call, or null on the first call.
            e.printStackTrace();
        }
        showShareDialog();
    }

    private static void showShareDialog() {
        ShareService service = RouteProvider.getInstance().getService(ShareService.class);
        // When no ShareService is registered the call ends quietly with no dialog or message.
        if (service != null) {
            ShareModel shareModel = new ShareModel();
            shareModel.title = shareTitle;
            shareModel.desc = adContent;
            // The category and channel codes are fixed values handed to ShareService as they are.
            shareModel.category = 2;
            shareModel.thumbUrl = imageUrl;
            shareModel.url = url;
            List<Integer> channels = new ArrayList<>();
            channels.add(1);
            channels.add(3);
            channels.add(4);
            shareModel.channels = channels;

            // The sheet opens on the current top activity, not on the activity passed to share(),
            // and the cast needs that activity to be a FragmentActivity.
            service.showShare((FragmentActivity) TopActivityProvider.getInstance().getTopActivity(), shareModel, new OnShareListener() {
                @Override
                public void start(int channel, int shareCategory) {
                }

                @Override
                public void cancel() {
                }

                @Override
                public void success() {
                    // Only success gives the user feedback; the other callbacks do nothing.
                    MainThreadPostUtils.toastLong("分享成功");
                }

                @Override
                public void fail(String errCode, String errMsg) {

                }

                @Override
                public void notInstalled() {
                }

                @Override
                public void click(int channel, int shareCategory) {

                }
            });

        }
    }


    private static String imageTranslateUri(Activity context, int id) {
        Resources resource = context.getResources();
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resource.getResourcePackageName(id) + '/'
                + resource.getResourceTypeName(id) + '/' + resource.getResourceEntryName(id)).toString();
    }

}
