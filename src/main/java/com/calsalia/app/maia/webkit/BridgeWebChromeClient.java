/*
 * Connects a WebView's chrome callbacks to the host screen. It answers HTML file inputs, grants
 * page media and location requests, shows full-screen video, and relays progress, title and
 * console events. A file request arrives through openFileChooser or onShowFileChooser, which store
 * the pending ValueCallback and set the type flags. showSelection then either starts one capture
 * action at once or opens a bottom dialog whose buttons lead to gallery, camera, video, audio or a
 * system file picker. Each action is started for a result under a CODE_H5 request code, and
 * onResult turns the returned data into Uris for callBack, which answers and clears the pending
 * callback. The host is held weakly as either an activity or a fragment, set by one of the init
 * overloads before any other call.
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
import android.provider.MediaStore.Audio;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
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
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.common.MaiaWebViewProvider;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.WebViewUtils;
import com.calsalia.app.maia.webkit.view.dialog.LongForDialog;
import com.calsalia.app.maia.webkit.view.dialog.holder.ViewHolder;
import com.calsalia.app.maia.webkit.view.dialog.listener.OnClickListener;
import com.tbruyelle.rxpermissions3.RxPermissions;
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
 * @description h5  处理文件上传
 */
public class BridgeWebChromeClient extends WebChromeClient implements IMaiaWebChromeClient {

    /**
     * h5 处理图片 录像文件
     */
    public static final int CODE_H5_PHOTO_CHOOSE = 101;
    /**
     * h5 调用 系统相机拍照
     */
    public static final int CODE_H5_PHOTO_TAKE = 102;
    /**
     * h5  选择 文件
     */
    public static final int CODE_H5_FILE_CHOOSE = 104;
    /**
     * h5 调用 系统相机录像
     * */
    public static final int CODE_H5_VIDEO_CHOOSE=105;
    /**
     *
     * h5 调用系统录音
     * */
    public static final int CODE_H5_AUDIO_CHOOSE=106;

    /**
     * h5 选择 文件类型 全部类型
     */
    public final static String MIMETYPE_ALL = "*/*";

    /**
     * FrameLayout 全屏参数
     */
    private static final ViewGroup.LayoutParams FULL_SCREEN_PARAMS = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Passed to BridgeUtil.takePhoto when a camera photo is requested.
     */
    private String appKey;

    /**
     * 全屏View
     */
    private View myView = null;

    /**
     * 全屏 回调对象
     */
    private WebChromeClient.CustomViewCallback myCallback = null;

    /**
     * 全屏 回调监听
     */
    private VideoPlayCallback videoPlayCallback;

    /**
     * 上下文对象 支持 activity 和fragment
     */
    private WeakReference<FragmentActivity> activityReference;
    /**
     * Set only by the fragment init overload. Every lookup checks activityReference first, so this
     * is used only when no activity reference was stored. Both references are weak, so the client
     * does not keep the host alive, and each use must handle a collected, null target.
     */
    private WeakReference<Fragment> fragmentReference;

    /**
     * Used to check the error-monitor switch in onConsoleMessage, and as the key for
     * MaiaWebViewProvider.detect when entering and leaving full-screen video.
     */
    private IMaiaWebView maiaWebView;

    /**
     * 页面加载进度监听
     */
    private IPageProgress progress;

    /**
     * 文件回调 5.0y以下
     */
    private ValueCallback<Uri> valueCallback;

    /**
     * 文件回调 5.0 以上
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * 回到选择相机照片的地址
     */
    private Uri takePhotoUri;

    /**
     * 支持图片
     */
    private boolean isContainsImage = false;

    /**
     * 支持 视频
     */
    private boolean isContainsVideo = false;

    /**
     * 支持 音频
     */
    private boolean isContainsAudio = false;

    /**
     * h5 没设置类型 默认为* /*
     */
    private boolean isContainsEmpty = false;

    /**
     * h5 input file 设置capture 属性 拍照模式 不支持多文件 选择
     */
    private boolean isCapture = false;

    /**
     * 未限定文件类型时 是否显示录音选项
     */
    private boolean isInputShowAudio = true;

    /**
     * Kept so that a new chooser dismisses any dialog still open, and so that the click handler
     * can dismiss it after a choice.
     */
    private LongForDialog dialog;

    /**
     * 初始化
     *
     * @param host      WebView
     * @param pageProgress 页面加载进度
     */
    @Override
    public void init(IMaiaWebView host, FragmentActivity activity, String appKey, IPageProgress pageProgress, VideoPlayCallback playCallback) {
        // Activity overload: stores the host activity weakly along with the page listeners;
        // fragmentReference is left untouched.
        this.maiaWebView = host;
        this.progress = pageProgress;
        this.appKey=appKey;
        activityReference=new WeakReference<FragmentActivity>(activity);
        this.videoPlayCallback = playCallback;
    }

    public void init(IMaiaWebView host, Fragment fragment, String appKey, IPageProgress pageProgress, VideoPlayCallback playCallback) {
        this.maiaWebView = host;
        this.progress = pageProgress;
        this.appKey=appKey;
        fragmentReference=new WeakReference<Fragment>(fragment);
        this.videoPlayCallback = playCallback;
    }

    @Override
    public void setInputPager(boolean inputVisible) {
        this.isInputShowAudio=inputVisible;
    }


    /**
     * The JavaScript result is cancelled before delegating to the default handler, so the page's
     * alert() returns without waiting for the user.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

        result.cancel();
        return super.onJsAlert(view, url, message, result);
    }

    /**
     * Forwards only WARNING and ERROR console messages, and only when the web view has error
     * monitoring enabled and a listener is registered in BundleHandlerContainer. The level's enum
     * name and the message text are passed on; the default handling still runs afterwards.
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

        if(maiaWebView.getWebErrorMonitorEnable()&&consoleMessage!=null&& BundleHandlerContainer.getInstance().getWebErrorListener()!=null){
            if(consoleMessage.messageLevel()==ConsoleMessage.MessageLevel.WARNING||consoleMessage.messageLevel()==ConsoleMessage.MessageLevel.ERROR){
                BundleHandlerContainer.getInstance().getWebErrorListener().onWebChromeConsoleError(maiaWebView, consoleMessage.messageLevel().name(), consoleMessage.message());
            }
        }
        return super.onConsoleMessage(consoleMessage);
    }

    /**
     * Each progress tick first goes to the APMService, if the router provides one. The default
     * handling runs next, and then doProgressChanged informs listeners and EventBus.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {


        APMService apmService = RouteProvider.getInstance().getService(APMService.class);
        if(apmService!=null){
            apmService.initJSMonitor(view,newProgress);
        }
        super.onProgressChanged(view, newProgress);
        doProgressChanged(view, newProgress);
    }

    /**
     * The title reaches the progress listener only when the view implements IMaiaWebView.
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        LogUtils.d("onReceivedTitle|" + title);
        super.onReceivedTitle(view, title);
        if (progress != null && view instanceof IMaiaWebView) {
            progress.onReceivedTitle((IMaiaWebView) view, title);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
                                                   GeolocationPermissions.Callback callback) {
        if(callback!=null){

            // Grants location to every origin that asks; a retain value of false means the grant
            // is not remembered and the prompt repeats on the next request.
            callback.invoke(origin, true, false);
        }
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }


    /**
     * Legacy entry point with no accept type. It always opens the chooser dialog in single-select
     * mode, using whatever type flags remain from earlier.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {

        this.valueCallback = uploadMsg;
        showChoose(false);
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        this.valueCallback = uploadMsg;
        isContainsEmpty=StringUtils.isEmpty(acceptType);
        if (acceptType.contains("image")) {
            isContainsImage = true;
        }
        if (acceptType.contains("video")) {
            isContainsVideo = true;
        }
        if (acceptType.contains("audio")) {
            isContainsAudio = true;
        }
        showChoose(false);
    }

    /**
     * For 4.1
     *
     * @param uploadMsg
     * @param acceptType
     * @param capture
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Same type scan as the two-argument form, but it also reads capture: only the exact
        // string "true" turns on capture mode. It goes through showSelection so that a single-type
        // capture can skip the dialog.
        this.valueCallback = uploadMsg;
        isContainsEmpty=StringUtils.isEmpty(acceptType);
        isCapture=StringUtils.isNotEmpty(capture)&&"true".equals(capture);
        if (acceptType.contains("image")) {
            isContainsImage = true;
        }
        if (acceptType.contains("video")) {
            isContainsVideo = true;
        }
        if (acceptType.contains("audio")) {
            isContainsAudio = true;
        }
        LogUtils.d("openFileChooser|For Android  >= 4.1|"+acceptType+"|"+capture);
        showSelection(false);
    }

    /**
     * For Android  >= 5.0
     *
     * @param webView
     * @param filePathCallback
     * @param fileChooserParams
     * @return
     */
    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {

        this.filePathCallback = filePathCallback;
        String[] strings =fileChooserParams.getAcceptTypes();
        isContainsEmpty = strings==null||strings.length==0||StringUtils.isEmpty(strings[0])||TextUtils.equals(strings[0],"*/*");
        isCapture = fileChooserParams.isCaptureEnabled();
        boolean isMultiple=fileChooserParams.getMode() == android.webkit.WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
        LogUtils.d("openFileChooser|For Android  >= 5.0|"+isContainsEmpty + "|"+Arrays.toString(strings)+"|"+fileChooserParams.isCaptureEnabled()+"|"+isMultiple);
        for (String s : strings) {
            if (s.contains("image")) {
                isContainsImage = true;
            }
            if (s.contains("video")) {
                isContainsVideo = true;
            }
            if (s.contains("audio")) {
                isContainsAudio = true;
            }
        }
        showSelection(isMultiple);
        return true;
    }


    /**
     * Maps page media resources to runtime permissions: audio capture needs RECORD_AUDIO and video
     * capture needs CAMERA. MIDI sysex and protected media add nothing. With no host or no
     * resources the request is denied at once.
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {

        // android 5.0 以上才开始使用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {


            if (getHostActivity() == null ||
                    request.getResources() == null ||
                    request.getResources().length == 0) {
                request.deny();
                return;
            }
            FragmentActivity activity = getHostActivity();
            List<String> permissions4h5 = new ArrayList<>();
            for (String resource : request.getResources()) {
                switch (resource) {
                    case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
                        permissions4h5.add(Manifest.permission.RECORD_AUDIO);
                        break;
                    case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
                        permissions4h5.add(Manifest.permission.CAMERA);
                        break;
                    case PermissionRequest.RESOURCE_MIDI_SYSEX:
                    case PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID:
                    default:
                        break;
                }
            }
            String[] per =permissions4h5.toArray(new String[permissions4h5.size()]);
            new RxPermissions(activity)
                    .request(per)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Throwable {
                            if (granted) {
                                // On success, every resource the page asked for is granted,
                                // including any that had no permission mapped above.
                                request.grant(request.getResources());
                            } else {
                                request.deny();
                            }
                        }
                    });
        }


    }

    /**
     * 拍照
     */
    private void recordImage() {

        // Resolves the host activity from the weak references; a fragment host supplies its
        // activity. With no activity, the page gets a null answer so its file input is not left
        // waiting.
        FragmentActivity activity=null;
        Fragment fragment=null;
        if (activityReference != null) {
            activity = activityReference.get();
        }else if(fragmentReference!=null){
            fragment = fragmentReference.get();
        }

        if (activity == null && fragment!=null) {
            activity = fragment.getActivity();
        }

        if (activity == null) {
            callBack(null);
            return;
        }

        if (activity != null || fragment!=null) {
            FragmentActivity finalActivity = activity;
            Fragment finalFragment = fragment;
            // From Android M on, camera and both storage permissions must be granted before
            // takePhoto runs; a refusal shows a toast and answers null. Before M, permissions are
            // install-time, so the photo is taken directly and an IOException becomes a null
            // answer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                FragmentActivity activityTmp=activity;
                if(fragment!=null){
                    activityTmp=fragment.getActivity();
                }

                new RxPermissions(activityTmp).request(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            takePhoto(finalActivity, finalFragment);
                        } else {
                            MainThreadPostUtils.toast("请先开启拍照和图片文件访问权限");
                            callBack(null);

                        }
                    }

                });
            } else {

                try {
                    takePhoto(activity,fragment);
                } catch (IOException e) {
                    callBack(null);
                }
            }

        }
    }

    /**
     * 录像
     */
    private void recordVideo(){

        // Follows the same host lookup as recordImage, but needs only CAMERA from Android M on
        // before the video capture screen opens.
        FragmentActivity activity=null;
        Fragment fragment=null;
        if (activityReference != null) {
            activity = activityReference.get();
        }else if(fragmentReference!=null){
            fragment = fragmentReference.get();
        }

        if (activity == null && fragment!=null) {
            activity = fragment.getActivity();
        }

        if (activity == null) {
            callBack(null);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            FragmentActivity finalActivity1 = activity;

            new RxPermissions(activity).request(Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                startVideoPage(finalActivity1);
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
     * Follows the same host lookup, but needs RECORD_AUDIO from Android M on before the sound
     * recorder opens. A refusal answers null after a toast.
     */
    private void recordAudio(){

        FragmentActivity activity=null;
        Fragment fragment=null;
        if (activityReference != null) {
            activity = activityReference.get();
        }else if(fragmentReference!=null){
            fragment = fragmentReference.get();
        }

        if (activity == null && fragment!=null) {
            activity = fragment.getActivity();
        }

        if (activity == null) {
            callBack(null);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            FragmentActivity finalActivity1 = activity;
            new RxPermissions(activity).request(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (aBoolean) {
                        startAudioPage(finalActivity1);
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

    /**
     * resolveActivity checks that some installed app handles ACTION_VIDEO_CAPTURE. Without one,
     * the page is answered with null instead of being left waiting. The recording comes back in
     * onResult under CODE_H5_VIDEO_CHOOSE.
     */
    private void startVideoPage(Activity activity){

       Intent intent= new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
       if(intent.resolveActivity(activity.getPackageManager())!=null){
           activity.startActivityForResult(intent, CODE_H5_VIDEO_CHOOSE);
       }else{

           MainThreadPostUtils.toast("找不到手机内的录像软件");
           callBack(null);
       }


    }

    /**
     * Works like startVideoPage, but uses RECORD_SOUND_ACTION and CODE_H5_AUDIO_CHOOSE.
     */
    private void startAudioPage(Activity activity){

        Intent intent= new Intent(Audio.Media.RECORD_SOUND_ACTION);
        if(intent.resolveActivity(activity.getPackageManager())!=null){

            activity.startActivityForResult(intent, CODE_H5_AUDIO_CHOOSE);
        }else{

            MainThreadPostUtils.toast("找不到手机内的录音软件");
            callBack(null);
        }


    }

    private void showSelection(boolean isMultiple){

        int nums = WebViewUtils.decideTrueCount(isContainsImage,isContainsVideo,isContainsAudio);
        if(isCapture&&nums==1){

            showCapture();

        }else{
            showChoose(isMultiple);
        }


    }

    /**
     * Image wins over video, and video over audio, though showSelection calls this only with one
     * flag set. The flags are cleared right after the action starts.
     */
    private void showCapture(){

        if(isContainsImage){
            recordImage();
        }else if(isContainsVideo){
            recordVideo();
        }else if(isContainsAudio){
            recordAudio();
        }
        resetStatus();
    }

    /**
     * 弹出 选择 拍照 录像 图片和其他文件
     */
    private void showChoose(boolean isMultiple) {

        // Needs a Context from the activity or the fragment; without one the page is answered with
        // null. Any earlier dialog is dismissed first, so at most one chooser is open.
        FragmentActivity activity=null;
        Fragment fragment=null;
        if (activityReference != null) {
            activity = activityReference.get();
        }else if(fragmentReference!=null){
            fragment = fragmentReference.get();
        }
        Context context=null;

        if(activity!=null){
            context=activity;
        }else{
            if(fragment!=null){
                context=fragment.getContext();
            }
        }
        if(context==null){
            callBack(null);
            return;
        }

        if(dialog!=null){
            dialog.dismiss();
        }
        // The dialog is built not cancelable, so it closes only through a click handled by
        // OnViewClickListener, and each click path either starts an action or answers the page.
        // isMultiple is fixed into the listener when the dialog is built.
        this.dialog=LongForDialog.newDialog(context)
                .setCancelable(false)
                .setExpanded(false)
                .setGravity(Gravity.BOTTOM)
                .setOnClickListener(new OnViewClickListener(isMultiple))
                .setContentHolder(new ViewHolder(getView(context)))
                .setContentBackgroundResource(android.R.color.transparent)
                .create();
        dialog.show();
    }

    private View getView(Context context){

        View view = LayoutInflater.from(context).inflate(R.layout.maia_webkit_dialog_file_chooser_layout, null);
        View gallery = view.findViewById(R.id.gallery);
        View photoCapture = view.findViewById(R.id.photo_capture);
        View videoCapture = view.findViewById(R.id.video_capture);
        View audioCapture = view.findViewById(R.id.audio_capture);

        View chooser = view.findViewById(R.id.filechooser);
        LogUtils.d(isContainsEmpty+"|"+isContainsImage+"|"+isContainsVideo+"|"+isContainsAudio);
        if(!isContainsEmpty){

            if(!isContainsImage){
                photoCapture.setVisibility(View.GONE);
            }
            if(!isContainsVideo){
                videoCapture.setVisibility(View.GONE);
            }
            if(!isContainsAudio){
                audioCapture.setVisibility(View.GONE);
            }
            if(!isContainsImage&&!isContainsVideo){
                gallery.setVisibility(View.GONE);
            }

        }else{
            if(!isInputShowAudio){
                audioCapture.setVisibility(View.GONE);
            }
        }

        if(isCapture){
            gallery.setVisibility(View.GONE);
            chooser.setVisibility(View.GONE);
        }

        return  view;

    }

    /**
     * 选择 图片（相册 ）
     *
     * @param activity
     * @param isMultiple 是否支持多个文件
     */
    private void recordGallery(Activity activity, Fragment fragment,boolean isMultiple) {
        // A null activity means the fragment branch was taken, so its activity is used. The
        // selection limit is set before the picker opens: 9 for multiple mode, 1 otherwise.
        FragmentActivity finalActivity;
        if(activity!=null){
            finalActivity = (FragmentActivity) activity;
        }else{
            finalActivity = fragment.getActivity();
        }

        if (isMultiple) {
            // 多选
            BridgeUtil.setMaxPicNum(9);
        } else {
            // 单选
            BridgeUtil.setMaxPicNum(1);
        }
        // The flags are copied into locals because the dialog's click handler runs resetStatus
        // right after this returns, before the permission result arrives. The callback must read
        // the copies, not the fields.
        boolean containsImage = isContainsImage;
        boolean containsVideo = isContainsVideo;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            new RxPermissions(finalActivity).request(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (aBoolean) {
                        LogUtils.d(isContainsImage+"|"+isContainsVideo);
                        // The MIME set is ofImage when only image is asked for and ofVideo when
                        // only video is asked for. It is ofAll when both or neither are asked for.
                        Set<MimeType> mimeTypeSet=MimeType.ofAll();
                        if(containsImage&&containsVideo){
                            mimeTypeSet= MimeType.ofAll();
                        }else if(containsImage){
                            mimeTypeSet= MimeType.ofImage();
                        }else if(containsVideo){
                            mimeTypeSet= MimeType.ofVideo();
                        }
                        BridgeUtil.picGallery(finalActivity, CODE_H5_PHOTO_CHOOSE,mimeTypeSet);
                    } else {

                        MainThreadPostUtils.toast("请先开启文件访问权限");
                        callBack(null);
                    }
                }

            });

        } else {
            // Before Android M no runtime permission is needed, so picPhoto is used directly
            // without a MIME filter.
            BridgeUtil.picPhoto(finalActivity,CODE_H5_PHOTO_CHOOSE);
        }

    }

    /**
     * 选择文件（其他文件 音频 视频 ）
     *
     * @param activity
     * @param isMultiple 是否支持多个文件
     */
    private void openDirChooseFile(Activity activity, Fragment fragment, boolean isMultiple) {
        // Opens the system content picker for any MIME type. CATEGORY_OPENABLE limits it to items
        // that can be opened as streams. When started from a fragment, the result goes to that
        // fragment, so the host must route it to onResult under CODE_H5_FILE_CHOOSE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent = intent.setType(MIMETYPE_ALL);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiple);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        if(activity!=null){
            activity.startActivityForResult(intent, CODE_H5_FILE_CHOOSE);
        }else{
            fragment.startActivityForResult(intent, CODE_H5_FILE_CHOOSE);
        }
    }

    /**
     * Only the three type flags are cleared here. isCapture and isContainsEmpty are overwritten by
     * each new file request instead.
     */
    private void resetStatus(){

        isContainsImage = false;
        isContainsVideo = false;
        isContainsAudio = false;
    }

    /**
     * Prefers the activity reference whenever one was stored, even if it has been collected.
     * Otherwise it uses the fragment's activity. It returns null when neither is available.
     */
    private FragmentActivity getHostActivity() {
        if (activityReference != null) {
            return activityReference.get();
        }
        Fragment fragment = fragmentReference != null ? fragmentReference.get() : null;
        return fragment != null ? fragment.getActivity() : null;
    }

    /**
     * 拍照
     */
    private void takePhoto(FragmentActivity activity,Fragment fragment) throws IOException {

        // The Uri returned for the capture is kept in takePhotoUri, because the camera result
        // carries no data of its own. onResult reads it back under CODE_H5_PHOTO_TAKE.
        if (activity != null) {
            takePhotoUri = BridgeUtil.takePhoto(activity,appKey, CODE_H5_PHOTO_TAKE);
        } else if(fragment!=null){
            takePhotoUri = BridgeUtil.takePhoto(fragment.getActivity(),appKey, CODE_H5_PHOTO_TAKE);
        }else{
            callBack(null);
        }

    }

    /**
     * @param uris
     * @description 文件回调
     */
    public void callBack(Uri[] uris) {

        // Answers whichever pending callback exists. The legacy single-Uri callback gets the first
        // Uri, or null, and the newer callback gets the whole array. Each is cleared after use, so
        // one request is answered once and later calls with nothing pending do nothing. A null
        // array tells the page the pick was cancelled.
        if (valueCallback != null) {
            valueCallback.onReceiveValue(uris == null ? null : uris[0]);
            valueCallback = null;
        }

        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uris);
            filePathCallback = null;
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {


        // Only RESULT_OK reads data; any other result code leaves the list null, and the page gets
        // a null answer. For example, a successful CODE_H5_PHOTO_TAKE with takePhotoUri set
        // produces an array of one Uri. Unknown request codes also end as null.
        List<Uri> list = null;
        if(resultCode==Activity.RESULT_OK){

            switch (requestCode){

                case CODE_H5_PHOTO_CHOOSE:
                    list = BridgeUtil.getUriPicPhotos(data);
                    break;
                case CODE_H5_PHOTO_TAKE:
                    Log.e("TAG", "onResult: "+takePhotoUri );
                    if (takePhotoUri != null) {
                        list = new ArrayList<>();
                        list.add(takePhotoUri);
                    }
                    break;
                case CODE_H5_FILE_CHOOSE:
                    // Video and audio captures return a single Uri in the intent data, while the
                    // file picker may return several through loadDataUri.
                    list = loadDataUri(data);
                    break;
                case CODE_H5_VIDEO_CHOOSE:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            list = new ArrayList<>();
                            list.add(uri);
                        }
                    }
                    break;
                case CODE_H5_AUDIO_CHOOSE:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            list = new ArrayList<>();
                            list.add(uri);
                        }
                    }
                    break;

            }

        }

        callBack(list == null ? null : list.toArray(new Uri[list.size()]));
    }

    /**
     * A single pick arrives as data.getData(); a multiple pick leaves that null and fills ClipData
     * instead. Each Uri is resolved through FileUtils.getRealFilePath: a non-empty path becomes a
     * file Uri, otherwise the original Uri is kept. A null intent gives a null list.
     */
    private List<Uri> loadDataUri(Intent data) {
        List<Uri> list = null;
        if (data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                list = new ArrayList<>();
                String filePath = FileUtils.getRealFilePath(getHostActivity(), uri);
                if (StringUtils.isNotEmpty(filePath)) {

                    list.add(Uri.fromFile(new File(filePath)));
                } else {
                    list.add(uri);
                }

            } else {
                //处理多选的情况
                list = new ArrayList<>();
                ClipData clipData = data.getClipData();
                int size = clipData.getItemCount();
                for (int i = 0; i < size; i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    String filePath = FileUtils.getRealFilePath(getHostActivity(), item.getUri());
                    if (StringUtils.isNotEmpty(filePath)) {

                        list.add(Uri.fromFile(new File(filePath)));
                    } else {
                        list.add(item.getUri());
                    }
                }
            }


        }
        return list;
    }


    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // The default handling runs before this client places the video view over the window.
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
        // Full-screen state is tracked only through myView, which is set when the video view is
        // added and cleared when it is removed.
        return myView != null;
    }

    @Override
    public void exitFullScreenVideo() {

        // Turns the screen orientation back and notifies the play callback. Then it tells WebView
        // the custom view is hidden, which it must hear before the view is removed. The callback
        // is cleared first, so a repeated exit does not call it twice.
        LogUtils.i("退出全屏幕播放视频");
        screenOrientation();

        if (videoPlayCallback != null) {
            videoPlayCallback.onExitFullScreenVideo();
        }

        if (myView != null) {

            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
            }

            if (myView != null) {

                // Both onDetect overloads do the same work for the two web view classes: show the
                // web view again, remove the video view from the window's decor view, and clear
                // myView.
                MaiaWebViewProvider.getInstance().detect(maiaWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
                    @Override
                    public void onDetect(BridgeWebView webView) {
                        webView.setVisibility(View.VISIBLE);
                        ((FrameLayout) (getHostActivity()).getWindow().getDecorView()).removeView(myView);
                        myView = null;
                    }

                    @Override
                    public void onDetect(BridgeX5WebView webView) {
                        webView.setVisibility(View.VISIBLE);
                        ((FrameLayout) (getHostActivity()).getWindow().getDecorView()).removeView(myView);
                        myView = null;
                    }
                });
            }
        }

    }

    /**
     * The listener is told before the orientation flips. If a custom view callback is still held,
     * that callback is ended and the method returns without showing the new view.
     */
    private void startFullScreenVideo(View view, WebChromeClient.CustomViewCallback callback) {

        LogUtils.i("开启全屏幕播放视频");
        if (videoPlayCallback != null) {
            videoPlayCallback.onStartFullScreenVideo();
        }
        screenOrientation();

        if (myCallback != null) {
            myCallback.onCustomViewHidden();
            myCallback = null;
            return;
        }


        if(maiaWebView!=null) {

            // The web view is hidden and the video view is added to the decor view at full size.
            // myView and myCallback are stored only here, so exitFullScreenVideo has something to
            // undo.
            MaiaWebViewProvider.getInstance().detect(maiaWebView, new MaiaWebViewProvider.DetectInterceptAdapter() {
                @Override
                public void onDetect(BridgeWebView webView) {
                    webView.setVisibility(View.GONE);
                    ((FrameLayout) (getHostActivity()).getWindow().getDecorView()).addView(view, FULL_SCREEN_PARAMS);
                    myView = view;
                    myCallback = callback;
                }

                @Override
                public void onDetect(BridgeX5WebView webView) {
                    webView.setVisibility(View.GONE);
                    ((FrameLayout) (getHostActivity()).getWindow().getDecorView()).addView(view, FULL_SCREEN_PARAMS);
                    myView = view;
                    myCallback = callback;
                }
            });
        }


    }

    /**
     * The orientation is flipped from the current configuration, so each call toggles it. A
     * portrait screen hides the system UI and locks landscape; any other orientation shows the UI
     * and locks portrait. For example, start in portrait gives landscape, and the matching exit
     * gives portrait again. Finishing activities are skipped.
     */
    private void screenOrientation() {
        Activity activity = getHostActivity();
        if (activity != null&&!activity.isFinishing()) {
            int orientation = activity.getResources().getConfiguration().orientation;
            // 全屏 竖屏 -> 横屏
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // 横屏

                BridgeUtil.hideUiVisibility(getHostActivity());
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                LogUtils.i("横屏");
            } else {
                // 竖屏
                BridgeUtil.showUiVisibility(getHostActivity());
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                LogUtils.i("竖屏");
            }
        }

    }

    /**
     * 页面 加载进度更新
     *
     * @param view
     * @param newProgress
     */
    private void doProgressChanged(WebView view, int newProgress) {

        // Nothing is reported without a progress listener, not even the EventBus post.
        if (progress != null) {

            if (view instanceof IMaiaWebView) {
                progress.onPageProgressChanged((IMaiaWebView) view, newProgress);
            }

            // The progress is stored in the WebLoadInfo tag, then read back with its appkey,
            // duration and extra parameters. These are posted as a progress PageMessage on the
            // default EventBus. The local int named progress hides the listener field within this
            // block.
            WebLoadInfo webLoadInfo = WebViewUtils.getWebViewTag(view);
            if (webLoadInfo != null) {

                webLoadInfo.setProgress(newProgress);
                String appkey = webLoadInfo.getAppkey();
                int progress = webLoadInfo.getProgress();
                long time = webLoadInfo.getDuration();
                String param = webLoadInfo.getParamExtend();

                IPageListener.PageInfo pageInfo = IPageListener.PageInfo.create(appkey, view.getUrl(), null, progress, param, time);
                EventBus.getDefault().post(PageMessage.create(pageInfo, PageMessage.Type.progress));

            }

        }
    }

    @Override
    public boolean onReloadByNewIntent(Intent intent){
        // Always returns true, without reading the intent.
        return true;
    }

    /**
     * Handles every button in the chooser dialog, using the select mode fixed when the dialog was
     * built.
     */
    private class OnViewClickListener implements OnClickListener {

        private boolean isMultiple;

        public OnViewClickListener(boolean isMultiple) {
            this.isMultiple = isMultiple;
        }

        @Override
        public void onClick(LongForDialog dialog, View view) {
            FragmentActivity activity=null;
            Fragment fragment=null;
            if (activityReference != null) {
                activity = activityReference.get();
            }else if(fragmentReference!=null){
                fragment = fragmentReference.get();
            }
            // With both host references missing or collected, the page is answered with null so
            // its input is released.
            if (activity == null && fragment==null) {
                callBack(null);
            } else {

                int id = view.getId();
                if (id == R.id.gallery) {
                    //打开相册
                    recordGallery(activity,fragment,isMultiple);
                } else if (id == R.id.photo_capture) {
                    //系统拍照
                    recordImage();
                } else if (id == R.id.filechooser) {
                    //其他文件
                    openDirChooseFile(activity,fragment,isMultiple);
                } else if (id == R.id.video_capture) {
                    //系统录像
                    recordVideo();
                } else if (id == R.id.audio_capture) {
                    recordAudio();
                } else if (id == R.id.canceltext) {

                    // Cancel and any unknown view answer null, since the dialog cannot be
                    // dismissed any other way.
                    callBack(null);
                } else {

                    callBack(null);
                }
                // The dialog is dismissed after the action starts, whichever button was pressed.
                if(BridgeWebChromeClient.this.dialog!=null){
                    BridgeWebChromeClient.this.dialog.dismiss();
                }
            }

            // The type flags are cleared on every click, even when no host was found. Any action
            // still waiting on a permission must therefore have copied what it needs beforehand,
            // as recordGallery does.
            resetStatus();

        }
    }
}
