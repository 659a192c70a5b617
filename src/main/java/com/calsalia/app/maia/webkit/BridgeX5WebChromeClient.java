/*
 * Connects one X5 web view's chrome events to the host screen. It forwards load progress and
 * titles to a page-progress listener and the event bus, grants geolocation prompts, and answers
 * HTML file inputs with either a direct camera or recorder launch or a bottom-sheet chooser. It
 * also swaps the web view for a full-screen custom view during video playback. A file request
 * stores the page's callback and sets accept-type flags, then launches activities with the
 * CODE_H5_* request codes. The host must pass their results to onResult, which builds URIs and
 * hands them to callBack, which answers and clears whichever page callback is pending. One init
 * overload must run first; lookups use the activity reference whenever it is set and fall back to
 * the fragment only when it is not.
 */
package com.calsalia.app.maia.webkit;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.APMService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebChromeClient;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.IPageProgress;
import com.calsalia.app.maia.base.entity.PageMessage;
import com.calsalia.app.maia.base.entity.VideoPlayCallback;
import com.calsalia.app.maia.base.entity.WebLoadInfo;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.common.MaiaWebViewProvider;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.WebViewUtils;
import com.calsalia.app.maia.webkit.view.dialog.LongForDialog;
import com.calsalia.app.maia.webkit.view.dialog.holder.ViewHolder;
import com.calsalia.app.maia.webkit.view.dialog.listener.OnClickListener;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.zhihu.matisse.MimeType;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * 单个H5webview级别的WebChromeClient<br/>
 */
public class BridgeX5WebChromeClient extends WebChromeClient implements IMaiaWebChromeClient {
    /**
     * Request codes given to startActivityForResult by the launchers below and matched again in
     * onResult to decide how the result intent is read.
     */
    public static final int CODE_H5_PHOTO_CHOOSE = 101;
    public static final int CODE_H5_PHOTO_TAKE = 102;
    public static final int CODE_H5_FILE_CHOOSE = 104;
    public static final int CODE_H5_VIDEO_CHOOSE = 105;
    public static final int CODE_H5_AUDIO_CHOOSE = 106;
    /**
     * An accept type equal to this wildcard is treated like an empty one in onShowFileChooser,
     * meaning the page set no type restriction.
     */
    public static final String MIMETYPE_ALL = "*/*";

    private IPageProgress progress;
    /**
     * Single-URI callback from the openFileChooser overloads; callBack answers it once and then
     * sets it to null.
     */
    private ValueCallback<Uri> valueCallback;
    /**
     * Multi-URI callback from onShowFileChooser; like valueCallback, it is answered once in
     * callBack and then cleared.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Only one of the two references is set by an init overload; both are weak, so every lookup
     * must handle a null from get().
     */
    private WeakReference<FragmentActivity> activityReference;
    private WeakReference<Fragment> fragmentReference;
    private String appKey;

    ///////////////////////////video//////////////////////////////////////
    private View myView = null;
    /**
     * Non-null, together with myView, while a custom full-screen view is shown;
     * startFullScreenVideo checks it to detect a view that is already showing.
     */
    private IX5WebChromeClient.CustomViewCallback myCallback = null;
    /**
     * Shared match-parent params so the custom view added to the decor view fills the whole
     * window.
     */
    private static final ViewGroup.LayoutParams FULL_SCREEN_PARAMS =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private IMaiaWebView maiaWebView;
    /**
     * Output URI that takePhoto prepares before the camera launches; onResult reads it for
     * CODE_H5_PHOTO_TAKE instead of the result intent.
     */
    private Uri takePhotoUri;

    /**
     * The three type flags are only ever set to true by the openers and are cleared only by
     * resetStatus, which runs after a capture shortcut or a dialog click.
     */
    private boolean isContainsImage = false;//是否包含选择图片
    private boolean isContainsVideo = false;//是否包含选择视频
    private boolean isContainsAudio = false;//是否包含选择音频
    /**
     * Overwritten on every request: true when the page gave no usable accept type, in which case
     * getView ignores the three type flags.
     */
    private boolean isContainsEmpty = false;
    /**
     * Consulted only for requests with an empty accept type, where it decides whether the audio
     * button stays visible.
     */
    private boolean isInputShowAudio = true;//默认显示音频

    /**
     * The chooser currently shown; showChoose dismisses it before building a new one, so at most
     * one chooser is on screen.
     */
    private LongForDialog dialog;
    /**
     * Set by the two openers that read a capture hint; it enables the capture shortcut in
     * showSelection and hides the gallery and file buttons in getView.
     */
    private boolean isCapture = false;//是否需要拍照

    private VideoPlayCallback videoPlayCallback;

    public static BridgeX5WebChromeClient create() {
        return new BridgeX5WebChromeClient();
    }

    /**
     * Activity-hosted setup. It does not clear fragmentReference, but the activity reference takes
     * precedence in every lookup anyway.
     */
    @Override
    public void init(IMaiaWebView webView, FragmentActivity activity, String appKey
            , IPageProgress pageProgress, VideoPlayCallback playCallback) {
        this.maiaWebView = webView;
        this.progress = pageProgress;
        this.appKey = appKey;
        this.activityReference = new WeakReference<>(activity);
        this.videoPlayCallback = playCallback;
    }

    /**
     * Fragment-hosted setup. Later lookups reach the activity through fragment.getActivity() or
     * fragment.getContext(), so the fragment must be attached when a request arrives.
     */
    public void init(IMaiaWebView webView, Fragment fragment, String appKey
            , IPageProgress pageProgress, VideoPlayCallback playCallback) {
        this.maiaWebView = webView;
        this.progress = pageProgress;
        this.appKey = appKey;
        this.fragmentReference = new WeakReference<>(fragment);
        this.videoPlayCallback = playCallback;
    }

    @Override
    public void setInputPager(boolean isShowAudio) {
        isInputShowAudio = isShowAudio;
    }

    /**
     * Reports progress to the APM service when the route provider has one registered, then runs
     * the default handling, then notifies listeners in doProgressChanged.
     */
    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        APMService apmService = RouteProvider.getInstance().getService(APMService.class);
        if(null != apmService) {
            apmService.initJSMonitorX5(webView, newProgress);
        }
        super.onProgressChanged(webView, newProgress);
        doProgressChanged(webView, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView webView, String s) {
        LogUtils.d("onReceivedTitle|" + s);
        super.onReceivedTitle(webView, s);
        // The title is forwarded only when the web view itself implements IMaiaWebView, because
        // the listener is typed on that interface.
        if(null != progress && (webView instanceof IMaiaWebView)) {
            progress.onReceivedTitle((IMaiaWebView) webView, s);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String s,
                                                   GeolocationPermissionsCallback geolocationPermissionsCallback) {
        if (null != geolocationPermissionsCallback) {
            // Grants the origin location access without retaining it (third argument false), so
            // the prompt is answered again on each request.
            geolocationPermissionsCallback.invoke(s, true, false);
        }
        super.onGeolocationPermissionsShowPrompt(s, geolocationPermissionsCallback);
    }

    @SuppressWarnings("unused")
    public void openFileChooser(ValueCallback<Uri> callback) {
        this.valueCallback = callback;
        showChoose(false);
    }

    @SuppressWarnings("unused")
    public void openFileChooser(ValueCallback callback, String acceptType) {
        this.valueCallback = callback;

        this.isContainsEmpty = StringUtils.isEmpty(acceptType);
        if(acceptType.contains("image")) {
            this.isContainsImage = true;
        }
        if(acceptType.contains("video")) {
            this.isContainsVideo = true;
        }
        if(acceptType.contains("audio")) {
            this.isContainsAudio = true;
        }
        showChoose(false);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        //注意这里的valueCallback是用来接收h5拿到的文件的，将文件回调给H5即可
        this.valueCallback = callback;

        this.isContainsEmpty = StringUtils.isEmpty(acceptType);
        // Capture is enabled only when the hint is exactly the string "true"; any other value,
        // including "camera", leaves it false.
        this.isCapture = StringUtils.isNotEmpty(capture) && "true".equals(capture);

        if(acceptType.contains("image")) {
            this.isContainsImage = true;
        }
        if(acceptType.contains("video")) {
            this.isContainsVideo = true;
        }
        if(acceptType.contains("audio")) {
            this.isContainsAudio = true;
        }

        //4.1+
        LogUtils.d("openFileChooser|For Android  >= 4.1|" + acceptType + "|" + capture);

        // Unlike the two overloads above, this one goes through showSelection, so a single-type
        // capture request can skip the dialog.
        showSelection(false);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback
            , FileChooserParams fileChooserParams) {
        //5.0+
        this.filePathCallback = callback;

        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        this.isContainsEmpty = acceptTypes == null
                || acceptTypes.length == 0
                || StringUtils.isEmpty(acceptTypes[0])
                || TextUtils.equals(acceptTypes[0], MIMETYPE_ALL);
        this.isCapture = fileChooserParams.isCaptureEnabled();
        //1为多选模式
        boolean isMultiple = 1 == fileChooserParams.getMode();

        LogUtils.d("openFileChooser|For Android  >= 5.0|" + isContainsEmpty + "|" + Arrays.toString(acceptTypes)
                + "|" + fileChooserParams.isCaptureEnabled() + "|" + isMultiple);

        for (String s : acceptTypes) {
            if(s.contains("image")) {
                this.isContainsImage = true;
            }
            if(s.contains("video")) {
                this.isContainsVideo = true;
            }
            if(s.contains("audio")) {
                this.isContainsAudio = true;
            }
        }

        //展示dialog
        showSelection(isMultiple);

        // Returning true tells the web view this client owns the callback and will call it later
        // through callBack.
        return true;
    }

    /**
     * Resolves a host activity (the activity reference first, otherwise the fragment's activity)
     * and cancels the request with a null result if none is left. It then requests the permissions
     * and starts the camera through takePhoto.
     */
    private void recordImage() {
        FragmentActivity activity = null;
        Fragment fragment = null;
        if(null != activityReference) {
            activity = activityReference.get();
        } else {
            if (null != fragmentReference) {
                fragment = fragmentReference.get();
            }
        }
        if(activity == null && fragment != null) {
            activity = fragment.getActivity();
        }

        if(activity == null) {
            callBack(null);
            return;
        }
        if (activity == null && fragment == null) {
            return;
        }

        // Effectively final copies are needed because the permission consumer below captures them.
        FragmentActivity finalActivity = activity;
        Fragment finalFragment = fragment;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // fragment is non-null only when no activity reference was set, so the permission
            // helper is always bound to the resolved host activity.
            RxPermissions rxPermissions = new RxPermissions(fragment != null ? fragment.getActivity() : activity);
            // The permission helper emits one combined Boolean that is true only if all three
            // permissions are granted; a denial shows a toast and answers the page with null.
            rxPermissions.request(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if(aBoolean) {
                                takePhoto(finalActivity, finalFragment);
                            } else {
                                MainThreadPostUtils.toast("请先开启拍照和图片文件访问权限");
                                callBack(null);
                            }
                        }
                    });
        } else {
            // Below Android M no runtime request is made and the camera launches directly; an
            // IOException while preparing the output file cancels the request.
            try {
                takePhoto(activity, fragment);
            } catch (IOException e) {
                callBack(null);
            }
        }
    }

    /**
     * Same host resolution as recordImage; only CAMERA is requested, because the video recorder
     * app supplies its own result URI.
     */
    private void recordVideo() {
        FragmentActivity activity = null;
        Fragment fragment = null;
        if(null != activityReference) {
            activity = activityReference.get();
        } else {
            if (null != fragmentReference) {
                fragment = fragmentReference.get();
            }
        }
        if(activity == null && fragment != null) {
            activity = fragment.getActivity();
        }
        if(activity == null) {
            callBack(null);
            return;
        }
        FragmentActivity finalActivity = activity;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions rxPermissions = new RxPermissions(activity);
            rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if(aBoolean) {
                        startVideoPage(finalActivity);
                    } else {
                        MainThreadPostUtils.toast("请先开启拍照和图片文件访问权限");
                        callBack(null);
                    }
                }
            });
        } else {
            startVideoPage(activity);
        }
    }

    /**
     * Same flow as recordVideo, but it requests RECORD_AUDIO and opens the system sound recorder.
     */
    private void recordAudio() {
        FragmentActivity activity = null;
        Fragment fragment = null;
        if(null != activityReference) {
            activity = activityReference.get();
        } else {
            if (null != fragmentReference) {
                fragment = fragmentReference.get();
            }
        }
        if(activity == null && fragment != null) {
            activity = fragment.getActivity();
        }
        if(activity == null) {
            callBack(null);
            return;
        }
        FragmentActivity finalActivity = activity;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions rxPermissions = new RxPermissions(activity);
            rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if(aBoolean) {
                        startAudioPage(finalActivity);
                    } else {
                        MainThreadPostUtils.toast("请先开启麦克风访问权限");
                        callBack(null);
                    }
                }
            });
        } else {
            startAudioPage(activity);
        }
    }

    private void startVideoPage(Activity activity) {
        final Intent i = new Intent( MediaStore.ACTION_VIDEO_CAPTURE);
        // resolveActivity guards against devices with no recorder app; without the else branch the
        // page's callback would never be answered.
        if (i.resolveActivity(activity.getPackageManager()) != null) {
            // Launched from the activity even for fragment hosts, so the host activity must
            // forward CODE_H5_VIDEO_CHOOSE results to onResult.
            activity.startActivityForResult(i, CODE_H5_VIDEO_CHOOSE);
        } else {
            MainThreadPostUtils.toast("找不到手机内的录像软件");
            callBack(null);
        }
    }

    private void startAudioPage(Activity activity) {
        final Intent i = new Intent( MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        // Same guard as startVideoPage; a missing recorder shows a toast and cancels so the page
        // is not left waiting.
        if (i.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(i, CODE_H5_AUDIO_CHOOSE);
        } else {
            MainThreadPostUtils.toast("找不到手机内的录音软件");
            callBack(null);
        }
    }

    private void showSelection(boolean isMultiple) {
        int count = WebViewUtils.decideTrueCount(isContainsImage, isContainsVideo, isContainsAudio);
        //单一类型
        if(isCapture && count == 1) {
            showCapture();
            // Flags are cleared right after the shortcut because no dialog click will run
            // resetStatus for this request.
            resetStatus();
        } else {
            showChoose(isMultiple);
        }
    }

    private void showCapture() {
        // The order image, then video, then audio matters only for precedence; with a count of
        // exactly one, only one branch can match.
        if(this.isContainsImage) {
            recordImage();
        } else if (this.isContainsVideo) {
            recordVideo();
        } else if(this.isContainsAudio) {
            recordAudio();
        }
    }

    /**
     * Needs only a Context, so fragment hosts use fragment.getContext(). With no context the
     * request is cancelled instead of showing a dialog.
     */
    private void showChoose(boolean isMultiple) {
        Context context = null;
        Fragment fragment = null;
        if(null != activityReference) {
            context = activityReference.get();
        } else {
            if (null != fragmentReference) {
                fragment = fragmentReference.get();
            }
        }
        if(context == null && fragment != null) {
            context = fragment.getContext();
        }
        if(context == null) {
            callBack(null);
            return;
        }
        if (null != dialog) {
            dialog.dismiss();
        }

        // The dialog is not cancelable, so it closes through OnViewClickListener, where each
        // button either starts a launcher or answers the page with null.
        dialog = LongForDialog.newDialog(context)
                .setCancelable(false)
                .setExpanded(false)
                .setGravity(Gravity.BOTTOM)
                .setOnClickListener(new OnViewClickListener(isMultiple))
                .setContentHolder(new ViewHolder(getView(context)))
                .setContentBackgroundResource(android.R.color.transparent)
                .create();
        dialog.show();
    }

    private View getView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.maia_webkit_dialog_file_chooser_layout, null);
        View gallery = v.findViewById(R.id.gallery);
        View photoCapture = v.findViewById(R.id.photo_capture);
        View videoCapture = v.findViewById(R.id.video_capture);
        View audioCapture = v.findViewById(R.id.audio_capture);
        View filechooser = v.findViewById(R.id.filechooser);

        //校验下
        LogUtils.d(isContainsEmpty + "|" + isContainsImage + "|" + isContainsVideo + "|" + isContainsAudio);
        if(!isContainsEmpty) {
            if (!isContainsImage) {
                photoCapture.setVisibility(View.GONE);
            }
            if (!isContainsVideo) {
                videoCapture.setVisibility(View.GONE);
            }
            if (!isContainsAudio) {
                audioCapture.setVisibility(View.GONE);
            }
            // The gallery offers images and videos, so it is hidden only when the request wants
            // neither.
            if (!isContainsImage && !isContainsVideo) {
                gallery.setVisibility(View.GONE);
            }
        } else {
            //该场景下根据开关配置判断显隐
            if(!isInputShowAudio) {
                audioCapture.setVisibility(View.GONE);
            }
        }

        if (isCapture) {
            // In capture mode only the capture buttons remain, so the page cannot receive a picked
            // file instead of a new recording.
            gallery.setVisibility(View.GONE);
            filechooser.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Opens the media gallery on the host activity, allowing up to 9 items in multiple mode and 1
     * otherwise.
     */
    private void recordGallery(Activity activity, Fragment fragment, boolean isMutiple) {
        FragmentActivity atyHolder;
        if(activity != null) {
            atyHolder = (FragmentActivity) activity;
        } else {
            atyHolder = fragment.getActivity();
        }

        if(isMutiple) {
            BridgeUtil.setMaxPicNum(9);
        } else {
            BridgeUtil.setMaxPicNum(1);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions rxPermissions = new RxPermissions(atyHolder);
            FragmentActivity finalAtyHolder = atyHolder;
            // The flags are copied before the asynchronous permission request because the click
            // handler calls resetStatus as soon as this returns, which would clear the fields
            // before the consumer runs.
            boolean containsImage = isContainsImage;
            boolean containsVideo = isContainsVideo;
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if(aBoolean) {
                        LogUtils.d(containsImage + "|" + containsVideo);
                        // Image plus video, or neither (for example an empty accept type), keeps
                        // all MIME types; a single flag narrows the gallery to images or to
                        // videos.
                        Set<MimeType> mimeTypes = MimeType.ofAll();
                        if(containsImage && containsVideo) {
                            mimeTypes = MimeType.ofAll();
                        } else if(containsImage) {
                            mimeTypes = MimeType.ofImage();
                        } else if (containsVideo) {
                            mimeTypes = MimeType.ofVideo();
                        }
                        BridgeUtil.picGallery(finalAtyHolder, CODE_H5_PHOTO_CHOOSE, mimeTypes);
                    } else {
                        MainThreadPostUtils.toast("请先开启文件访问权限");
                        callBack(null);
                    }
                }
            });
        } else {
            // Below Android M a different BridgeUtil picker is used, and the mimeTypes filter
            // above is not applied.
            BridgeUtil.picPhoto(atyHolder, CODE_H5_PHOTO_CHOOSE);
        }
    }

    /**
     * Opens the system content picker for any openable file type, with multi-select passed through
     * the extra. It launches through the fragment when there is no activity, so the result goes to
     * that fragment's onActivityResult.
     */
    private void openDirChooseFile(Activity activity, Fragment fragment, boolean isMutiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMutiple);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        if(activity != null) {
            activity.startActivityForResult(intent, CODE_H5_FILE_CHOOSE);
        } else {
            fragment.startActivityForResult(intent, CODE_H5_FILE_CHOOSE);
        }
    }

    /**
     * Returns null when the host is gone; the full-screen code calls getWindow() on this result
     * directly.
     */
    private FragmentActivity getHostActivity() {
        if (null != activityReference) {
            return activityReference.get();
        }
        if (null != fragmentReference && null != fragmentReference.get()) {
            return fragmentReference.get().getActivity();
        }
        return null;
    }

    /**
     * Clears only the type flags; isContainsEmpty and isCapture are overwritten by the next
     * request that reads them.
     */
    private void resetStatus() {
        this.isContainsImage = false;
        this.isContainsVideo = false;
        this.isContainsAudio = false;
    }

    private void takePhoto(FragmentActivity activity, Fragment fragment) throws IOException {
        if(activity != null) {
            // The URI is stored before the camera result arrives because onResult has no other way
            // to learn where the photo was written.
            takePhotoUri = BridgeUtil.takePhoto(activity, appKey, CODE_H5_PHOTO_TAKE);
        } else if (fragment != null) {
            takePhotoUri = BridgeUtil.takePhoto(fragment.getActivity(), appKey, CODE_H5_PHOTO_TAKE);
        } else {
            callBack(null);
        }
    }

    /**
     * Answers whichever page callback is pending. A null array means cancel. The single-URI
     * callback gets only the first element, so picking two files gives that callback one URI. Both
     * callbacks are cleared, so a second call does nothing.
     */
    public void callBack(Uri[] result) {
        if(null != valueCallback) {
            valueCallback.onReceiveValue(result == null ? null : result[0]);
            valueCallback = null;
        }

        if(null != filePathCallback) {
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        List<Uri> datas = null;
        Uri[] results = null;
        if(resultCode == Activity.RESULT_OK) {
            if (CODE_H5_PHOTO_CHOOSE == requestCode) {
                datas = BridgeUtil.getUriPicPhotos(data);
            } else if (CODE_H5_FILE_CHOOSE == requestCode) {
                datas = loadDataUri(data);
            } else if (CODE_H5_PHOTO_TAKE == requestCode) {
                Log.e("TAG", "onResult: "+takePhotoUri );
                if(takePhotoUri != null) {
                    datas = new ArrayList<>();
                    datas.add(takePhotoUri);
                }
            } else if(CODE_H5_VIDEO_CHOOSE == requestCode && data != null) {
                Uri uri = data.getData();
                if(uri != null) {
                    datas = new ArrayList<>();
                    datas.add(uri);
                }
            } else if(CODE_H5_AUDIO_CHOOSE == requestCode && data != null) {
                Uri uri = data.getData();
                if(uri != null) {
                    datas = new ArrayList<>();
                    datas.add(uri);
                }
            }

            if(datas != null) {
                // Turns the collected list into the array form that callBack and the multi-URI
                // callback expect.
                results = datas.toArray(new Uri[datas.size()]);
            }
        }
        callBack(results);
    }

    /**
     * Reads a single pick from getData() or a multiple pick from the ClipData. Each URI becomes a
     * file URI when FileUtils resolves a real path, otherwise the original URI is kept. Returns
     * null when there is no intent.
     */
    private List<Uri> loadDataUri(Intent data) {
        List<Uri> datas = null;
        if(data != null) {
            Uri uri = data.getData();
            if(uri != null) {
                datas = new ArrayList<>();
                String path = FileUtils.getRealFilePath(getHostActivity(), uri);
                if(StringUtils.isNotEmpty(path)) {
                    datas.add(Uri.fromFile(new File(path)));
                } else {
                    datas.add(uri);
                }
            } else {
                datas = new ArrayList<>();
                ClipData clipData = data.getClipData();
                int count = clipData.getItemCount();
                for (int i = 0; i < count; i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    String path = FileUtils.getRealFilePath(getHostActivity(), item.getUri());
                    if(StringUtils.isNotEmpty(path)) {
                        datas.add(Uri.fromFile(new File(path)));
                    } else {
                        datas.add(item.getUri());
                    }
                }
            }
        }
        return datas;
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // Runs the default handling first and then moves the custom view into the activity's decor
        // view.
        super.onShowCustomView(view, callback);
        startFullScreenVideo(view, callback);
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        exitFullScreenVideo();
    }

    @Override
    public boolean isFullScreenVideo() {
        // Tracks the view added by startFullScreenVideo; it is cleared only after
        // exitFullScreenVideo removes it from the decor view.
        return myView != null;
    }

    @Override
    public void exitFullScreenVideo() {
        LogUtils.i("退出全屏幕播放视频");
        if(null != videoPlayCallback) {
            videoPlayCallback.onExitFullScreenVideo();
        }
        screenOrientation();
        if(myView != null) {
            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
            }
            if(myView != null) {
                // The provider dispatches on the concrete web view class; both branches do the
                // same restore, and myView is cleared only after its removal.
                MaiaWebViewProvider.getInstance().detect(maiaWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
                    @Override
                    public void onDetect(BridgeWebView webView) {
                        webView.setVisibility(View.VISIBLE);
                        FrameLayout parent = (FrameLayout) getHostActivity().getWindow().getDecorView();
                        parent.removeView(myView);
                        myView = null;
                    }

                    @Override
                    public void onDetect(BridgeX5WebView webView) {
                        webView.setVisibility(View.VISIBLE);
                        FrameLayout parent = (FrameLayout) getHostActivity().getWindow().getDecorView();
                        parent.removeView(myView);
                        myView = null;
                    }
                });
            }
        }
    }

    /**
     * Mirrors exitFullScreenVideo. If a custom view is already tracked, that one is dismissed and
     * the new view is not added, but the orientation has still been flipped above.
     */
    private void startFullScreenVideo(View view, IX5WebChromeClient.CustomViewCallback callback) {
        LogUtils.i("开启全屏幕播放视频");
        if(null != videoPlayCallback) {
            videoPlayCallback.onStartFullScreenVideo();
        }
        screenOrientation();
        if (myCallback != null) {
            myCallback.onCustomViewHidden();
            myCallback = null;
            return;
        }

        if (null != maiaWebView) {
            // The web view is hidden and the custom view is added on top of the decor view; myView
            // and myCallback are set here so that exit can undo exactly this.
            MaiaWebViewProvider.getInstance().detect(maiaWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
                @Override
                public void onDetect(BridgeWebView webView) {
                    webView.setVisibility(View.GONE);
                    FrameLayout frameLayout = (FrameLayout) getHostActivity().getWindow().getDecorView();
                    frameLayout.addView(view, FULL_SCREEN_PARAMS);
                    myView = view;
                    myCallback = callback;
                }

                @Override
                public void onDetect(BridgeX5WebView webView) {
                    webView.setVisibility(View.GONE);
                    FrameLayout frameLayout = (FrameLayout) getHostActivity().getWindow().getDecorView();
                    frameLayout.addView(view, FULL_SCREEN_PARAMS);
                    myView = view;
                    myCallback = callback;
                }
            });
        }
    }

    /**
     * Toggles rather than sets a fixed value: portrait becomes landscape with system UI hidden,
     * and anything else becomes portrait with UI shown. Start and exit each call it once, so a
     * portrait session goes landscape and then back.
     */
    private void screenOrientation() {
        Activity activity = getHostActivity();
        if (activity != null && !activity.isFinishing()) {
            Configuration mConfiguration = activity.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            if (ori == Configuration.ORIENTATION_PORTRAIT) {//竖屏，切换为横屏
                BridgeUtil.hideUiVisibility(getHostActivity());
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                LogUtils.i("横屏");
            } else {
                BridgeUtil.showUiVisibility(getHostActivity());
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                LogUtils.i("竖屏");
            }
        }
    }

    /**
     * Notifies the progress listener, then updates the WebLoadInfo stored as the web view's tag
     * and posts a progress PageMessage on the event bus. Nothing happens without a listener, even
     * if the tag is set.
     */
    private void doProgressChanged(WebView view, int newProgress) {
        if(null == progress) {
            return;
        }

        if(view instanceof IMaiaWebView) {
            progress.onPageProgressChanged((IMaiaWebView) view, newProgress);
        }

        WebLoadInfo webLoadInfo = WebViewUtils.getWebViewTag(view);
        if(null != webLoadInfo) {
            webLoadInfo.setProgress(newProgress);
            // These locals shadow the fields of the same name: the event carries the load info's
            // own app key and the progress value just stored in it.
            String appKey = webLoadInfo.getAppkey();
            int progress = webLoadInfo.getProgress();
            long totalTime = webLoadInfo.getDuration();
            String params = webLoadInfo.getParamExtend();

            IPageListener.PageInfo pageInfo = IPageListener.PageInfo.create(appKey
                    , view.getUrl(), null, progress, params, totalTime);
            EventBus.getDefault().post(PageMessage.create(pageInfo, PageMessage.Type.progress));
        }
    }

    @Override
    public boolean onReloadByNewIntent(Intent intent) {
        // Always reports true, regardless of the intent.
        return true;
    }

    /**
     * Carries the multiple-selection flag from the request that opened the dialog to the gallery
     * and file-picker launchers.
     */
    private class OnViewClickListener implements OnClickListener {
        private boolean isMultiple;

        public OnViewClickListener(boolean isMultiple) {
            this.isMultiple = isMultiple;
        }

        @Override
        public void onClick(LongForDialog dialog, View view) {
            FragmentActivity activityHolder = null;
            Fragment fragment = null;
            if(null != activityReference) {
                activityHolder = activityReference.get();
            } else if (null != fragmentReference) {
                fragment = fragmentReference.get();
            }
            // Resolves the host the same way the launchers do. With no host left, the page is
            // answered with null and no launcher runs.
            if(activityHolder == null && fragment == null) {
                callBack(null);
            } else {
                int id = view.getId();
                // Each launcher answers the page later through onResult or through its own cancel
                // path. The cancel button and any unknown view id answer the page with null
                // immediately.
                if (id == R.id.gallery) {
                    recordGallery(activityHolder, fragment, isMultiple);
                } else if (id == R.id.photo_capture) {
                    recordImage();
                } else if (id == R.id.filechooser) {
                    openDirChooseFile(activityHolder, fragment, isMultiple);
                } else if (id == R.id.video_capture) {
                    recordVideo();
                } else if (id == R.id.audio_capture) {
                    recordAudio();
                } else if (id == R.id.canceltext) {
                    callBack(null);
                } else {
                    callBack(null);
                }
                // Dismissed after the launcher starts; resetStatus then runs after the branch,
                // which is why recordGallery copies the flags before its asynchronous permission
                // request.
                if(null != BridgeX5WebChromeClient.this.dialog) {
                    BridgeX5WebChromeClient.this.dialog.dismiss();
                }
            }
            //重置
            resetStatus();
        }
    }
}
