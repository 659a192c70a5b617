/*
 * Bottom-anchored dialog fragment that lists share channels and dispatches the chosen one. The
 * caller sets a ShareModel and an OnShareListener with setData and setCallBack, then calls
 * showDialog. onCreate sets the style and creates a ShareAction. initView builds one ShareItem per
 * channel code, sizes the window and, for dialogType 0, loads or defaults the model's thumbnail.
 * An item click goes through onClick(int) to shareAction, or copies the URL for the copy channel.
 * Every click path ends in dismiss, and onDismiss drops the callback.
 */
package com.calsalia.app.maia.share.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsalia.app.maia.base.entity.OnShareListener;
import com.calsalia.app.maia.base.entity.ShareModel;
import com.calsalia.app.maia.base.util.AppUtils;
import com.calsalia.app.maia.core.util.ImageLoader;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.share.R;
import com.calsalia.app.maia.share.ShareAction;
import com.calsalia.app.maia.share.interfaces.ShareInterface;
import com.calsalia.app.maia.share.model.ShareItem;
import com.calsalia.app.maia.share.util.BitmapUtils;
import com.calsalia.app.maia.share.util.PackageUtils;
import com.calsalia.app.maia.share.util.ShareUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends DialogFragment implements View.OnClickListener, ShareDialogAdapter.OnItemClickListener {

    /**
     * Tag given to showNow. It is protected and non-final, so a subclass can change it.
     */
    protected String TAG = "ShareDialog";

    /**
     * Set in onAttach by casting the Context, so a non-Activity host throws ClassCastException.
     * initView and setDefaultThumbs read screen metrics and the app icon from it.
     */
    public Activity mContext;

    /**
     * Nulled in onDismiss. Only this field is cleared, not the reference already handed to
     * shareInterface.
     */
    private OnShareListener callback;

    /**
     * Read once by initView, and again by every click. When null, no channels are listed and the
     * default title shows.
     */
    private ShareModel data;

    private ShareDialogAdapter mAdapter;
    private ClipboardManager clipboardManager;
    /**
     * Created in onCreate only when it is still null.
     */
    private ShareInterface shareInterface;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // A subclass whose getLayoutId returns 0 gets no view, and then there is nothing for
        // initView's lookups to find.
        if (getLayoutId() != 0) {
            view = inflater.inflate(getLayoutId(), container, false);
        }

        //透明窗口背景
        setDialogAttrs();
        return view;
    }

    private void setDialogAttrs() {
        try {
            // Color 0 is fully transparent, so only the layout's own backgrounds show. Any
            // failure, such as a null dialog, is printed and ignored.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(savedInstanceState);
    }

    /**
     * Unchecked cast to the caller's expected type. A wrong type fails at the call site, and
     * calling before the view exists throws because getView() is null.
     */
    protected <T extends View> T findViewById(int id) {
        return (T) getView().findViewById(id);
    }

    /**
     * 在onCreateView或者onStart后使用
     */
    public void setDialogParams(WindowManager.LayoutParams params) {
        // Exceptions are printed and swallowed, so a failed update leaves the window attributes as
        // they were.
        try {
            getDialog().getWindow().setAttributes(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showDialog(FragmentManager fragmentManager) {
        // showNow after the host's state is saved would throw IllegalStateException, so the call
        // is skipped silently.
        if (fragmentManager.isStateSaved()) {
            return;
        }
        // showNow commits at once rather than queueing the transaction.
        showNow(fragmentManager, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.maia_share_Dialog_Style);
        // getContext() is available here because onCreate follows onAttach.
        clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (shareInterface == null) {
            shareInterface = new ShareAction();
        }
    }

    /**
     * Returns this for chaining. It must be called before the view is built, since initView reads
     * the model then.
     */
    public ShareDialog setData(ShareModel data) {
        this.data = data;
        return this;
    }


    /**
     * Returns this for chaining. The same object receives clicks and is forwarded to every share
     * call.
     */
    public ShareDialog setCallBack(OnShareListener callBack) {
        this.callback = callBack;
        return this;
    }

    public void initView(Bundle savedInstanceState) {
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // A 1dp gap under each item, through LinearDecoration.
        recyclerView.addItemDecoration(new LinearDecoration(ShareUtils.dp2px(1)));

        // Built once from data.channels. Codes outside 1 to 4 are skipped, and a repeated code
        // gives a repeated button.
        List<ShareItem> list = getData();

        recyclerView.setAdapter(mAdapter = new ShareDialogAdapter(getContext(), list));
        mAdapter.setOnItemClickListener(this);

        // 留出第一个item的空位
        int padding = (mContext.getResources().getDisplayMetrics().widthPixels - ShareUtils.dp2px(54) * list.size()) / (list.size() + 1);
        recyclerView.setPadding(padding, 0, 0, 0);

        TextView tvTitle = findViewById(R.id.share_title);
        // Falls back to the default title string when there is no model or its title is empty.
        if (data != null && !StringUtils.isEmpty(data.title))
            tvTitle.setText(data.title);
        else
            tvTitle.setText(R.string.maia_share_dialog_title);

        View cancelView = findViewById(R.id.btn_cancel);
        cancelView.setOnClickListener(this);

        // When PackageUtils.isNavBarHide is false, the bottom margin becomes
        // PackageUtils.getNavigationHeight. The cast requires the cancel button's parent to be a
        // LinearLayout.
        if (!PackageUtils.isNavBarHide(getContext())) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cancelView.getLayoutParams();
            layoutParams.bottomMargin = PackageUtils.getNavigationHeight(getContext());
            cancelView.setLayoutParams(layoutParams);
        }

        // 设置宽度为屏宽、靠近屏幕底部。
        Window window = getDialog().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        android.view.WindowManager.LayoutParams wlp = window.getAttributes();
        // Dims what lies behind the dialog at 0.6 on the 0-to-1 scale.
        wlp.dimAmount = 0.6f;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.BOTTOM;
        setDialogParams(wlp);
        // The thumbnail is prepared only for dialogType 0, the same type for which onClick(int)
        // shares. Other types leave data.thumb untouched.
        if (data != null && data.dialogType == 0) {
            if (data != null && !TextUtils.isEmpty(data.thumbUrl)) {
                // data.thumb is set inside these callbacks, not on this line. A click handled
                // before a callback runs shares whatever thumb the model already held.
                ImageLoader.getInstance().showImage(getContext(), data.thumbUrl, new ImageLoader.BitmapTargetListener() {
                    @Override
                    public void onResourceReady(Bitmap resource) {
                        // Unlike setDefaultThumbs, this path does not check isAdded, so the model
                        // is still updated after the dialog is gone.
                        data.thumb = BitmapUtils.onCompressPicQuality(resource, 40);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        setDefaultThumbs();
                    }
                });
            } else {
                // With no thumbUrl, the app icon is used right away.
                setDefaultThumbs();
            }
        }

    }


    /**
     * Turns the host app's icon into the model's thumbnail. Both callers sit inside the data !=
     * null check, so data is never null here.
     */
    private void setDefaultThumbs() {
        // A load failure arriving after the dialog is gone leaves thumb unchanged.
        if (isAdded()) {
            data.thumb = BitmapUtils.drawable2Bitmap(AppUtils.getAppIcon(mContext));
        }
    }

    /**
     * Read by onCreateView. The layout must contain recyclerview, share_title and btn_cancel,
     * which initView looks up by id.
     */
    public int getLayoutId() {
        return R.layout.maia_share_dialog_layout;
    }

    /**
     * Maps each channel code to a ShareItem: code 1 gives type 1, scene 1; code 2 gives type 2,
     * scene -1; code 3 gives type 3, scene 2; code 4 gives type 4, scene 2. Rows keep the order of
     * data.channels.
     */
    private List<ShareItem> getData() {
        // This local list shadows the field, so the model is reached as this.data.
        List<ShareItem> data = new ArrayList<>();
        if (this.data != null && this.data.channels != null && !this.data.channels.isEmpty()) {
            for (int itemId : this.data.channels) {
                switch (itemId) {
                    case 1:
                        data.add(new ShareItem(R.mipmap.maia_share_icon_wechat, getString(R.string.maia_share_dialog_btn_wechat), 1, 1));
                        break;
                    case 2:
                        data.add(new ShareItem(R.mipmap.maia_share_icon_wwork, getString(R.string.maia_share_dialog_btn_wework), 2, -1));
                        break;
                    case 3:
                        data.add(new ShareItem(R.mipmap.maia_share_icon_circle, getString(R.string.maia_share_dialog_btn_wechat_circle), 3, 2));
                        break;
                    case 4:
                        data.add(new ShareItem(R.mipmap.maia_share_icon_copy, getString(R.string.maia_share_dialog_btn_copy), 4, 2));
                        break;
                }
            }
        }


        return data;
    }

    @Override
    public void onClick(View v) {
        // Cancel reports click(0, -1) and then dismisses. Position 0 belongs to cancel because
        // item clicks report position + 1.
        if (v.getId() == R.id.btn_cancel) {
            if (callback != null)
                callback.click(0, -1);
            dismiss();
        }

    }

    /**
     * Picks the ShareInterface call by data.category: 0 text, 1 image, 2 web, 3 or 4 video, 5
     * mini-app. Any other category does nothing. It dereferences data, which onClick(int) has
     * already checked for null.
     */
    private void shareAction(int type, int scene) {
        if (data.category == 0) {
            shareInterface.shareText(data.title, data.desc, type, scene, callback);
            return;
        }

        if (data.category == 1) {
            // A non-null picUrls list wins over img. An empty list still shares, passing null cast
            // to List so the list overload is chosen.
            if (data.picUrls != null) {
                if (data.picUrls.isEmpty()) {
                    shareInterface.shareImage(data.title, data.thumb, type, scene, callback, (List<String>) null);
                    return;
                }
                // Only the first entry is tested, and both branches pass the same list, so URLs
                // and local names reach shareImage alike.
                if (data.picUrls.get(0).startsWith("http")) {
                    shareInterface.shareImage(data.title, data.thumb, type, scene, callback, data.picUrls);
                } else {
                    shareInterface.shareImage(data.title, data.thumb, type, scene, callback, data.picUrls);
                }

            } else if (data.img != null) {
                shareInterface.shareImage(data.title, data.thumb, type, scene, callback, data.img);
            } else {
                // With neither picUrls nor img, a toast is shown and nothing is shared.
                // onClick(int) still reports the click and dismisses.
                Toast.makeText(getContext(), "图片不能为空", Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            if (data.category == 2) {
                shareInterface.shareWeb(data.title, data.thumb, data.desc, type, scene, callback, data.url);
                return;
            }

            if (data.category == 3 || data.category == 4) {
                shareInterface.shareVideo(data.title, data.thumb, data.desc, type, scene, callback, data.url);
                return;
            }

            if (data.category == 5) {
                // The short overload is used, so no env or ticket is passed, and data.url goes in
                // as pageUrl.
                shareInterface.shareMiniApp(data.title, data.desc, data.thumb, data.pagePath, data.miniId, type, scene, callback, data.url);
                return;
            }

        }
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // After this, a later click handler finds no callback and reports nothing.
        if (callback != null) {
            callback = null;
        }

    }

    /**
     * For dialogType 0, type 4 copies data.url and every other type shares. For other dialog types
     * nothing is shared, but the click is still reported. For example, with channels [1, 3],
     * tapping the second row shares with type 3, scene 2 and reports click(2, 3) before
     * dismissing.
     */
    @Override
    public void onClick(int position) {
        ShareItem item = mAdapter.getItem(position);
        if (data != null && data.dialogType == 0) {
            if (item.getType() == 4) {
                if (callback != null) {
                    // start(4, 5) is sent before the copy, whether or not there is a URL to copy.
                    callback.start(4, 5);
                }
                // With an empty or missing url, nothing is copied and no toast appears, yet the
                // click is reported and the dialog closes.
                if (data != null && !TextUtils.isEmpty(data.url)) {
                    // A plain-text clip with an empty label, so only the URL text is placed on the
                    // clipboard.
                    ClipData cd = ClipData.newPlainText("", data.url);
                    clipboardManager.setPrimaryClip(cd);
                    Toast.makeText(getContext(), "复制链接成功!", Toast.LENGTH_LONG).show();
                }
            } else {
                shareAction(item.getType(), item.getScene());
            }
        }

        // Runs after sharing or copying in every branch, including when data is null or dialogType
        // is not 0.
        if (callback != null)
            callback.click(position + 1, item.getType());
        dismiss();
    }

}
