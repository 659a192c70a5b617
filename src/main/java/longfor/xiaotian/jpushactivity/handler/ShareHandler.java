/*
 * Adds a share button to a web page's title bar when the page was opened with ad content, and
 * opens the share sheet when the button is tapped. The constructor copies the ad fields from the
 * launch bundle. onPageFinished installs the button through the JS bridge service. A tap builds a
 * ShareModel from the copied fields and hands it to the share service.
 */
package longfor.xiaotian.jpushactivity.handler;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.biz.service.ShareService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.OnShareListener;
import com.calsalia.app.maia.base.entity.ShareModel;
import com.calsalia.app.maia.base.entity.WebTitleButton;

import java.util.ArrayList;
import java.util.List;

import longfor.xiaotian.jpushactivity.R;

public class ShareHandler extends IHandler {


    private String url;
    private String shareTitle;
    private String adContent;
    private String imageUrl = "";
    private String targetId;


    public ShareHandler(Bundle args) {
        // The shared link is this launch url, not the url later passed to onPageFinished, whose
        // parameter only shadows this field.
        url = args.getString("webUrl");
        shareTitle = args.getString("adTitle");
        adContent = args.getString("adContent");
        // Replaces the empty-string default with the bundle value, which is null when the "imgUrl"
        // key is absent.
        imageUrl = args.getString("imgUrl");
        targetId = args.getString("targetId");
    }


    @Override
    public void onPageFinished(String url) {
        // Without ad content no button is added, so the page offers no share.
        if (!TextUtils.isEmpty(adContent)) {
            JsBridgeService jsBridgeService = RouteProvider.getInstance().getService(JsBridgeService.class);
            //开启分享
            ImageView imageView = new ImageView(act);
            imageView.setImageResource(R.mipmap.fenxiang);
            setRightSecondImageView(imageView);
            WebTitleButton webTitleButton = new WebTitleButton(imageView, 4);
            jsBridgeService.setTitleButton(webTitleButton);
        }
    }


    public void setRightSecondImageView(ImageView imgRight) {
        imgRight.setOnClickListener(v -> {
            //分享
            showShareDialog();
        });
    }

    private void showShareDialog() {
        ShareService shareService = RouteProvider.getInstance().getService(ShareService.class);
        if (shareService != null) {

            ShareModel shareModel = new ShareModel();

            //分享标题
            shareModel.title = shareTitle;

            //分享描述
            shareModel.desc = adContent;

            //分享分类
            shareModel.category = 2;

            //分享图标地址
            shareModel.thumbUrl = imageUrl;

            //分享链接地址
            shareModel.url = url;


            //分享渠道集合
            List<Integer> channels = new ArrayList<>();
            // The channel list and category are the same for every share from this handler.
            channels.add(1);
            channels.add(3);
            channels.add(4);

            shareModel.channels = channels;


            // The cast requires the bound activity to be a FragmentActivity; any other activity
            // type throws ClassCastException.
            shareService.showShare((FragmentActivity) act, shareModel, new OnShareListener() {
                @Override
                public void start(int platform, int type) {

                }

                @Override
                public void success() {

                }

                @Override
                public void fail(String code, String msg) {

                }

                @Override
                public void click(int platform, int type) {

                }

                @Override
                public void cancel() {

                }

                @Override
                public void notInstalled() {

                }
            });
        }


    }


}
