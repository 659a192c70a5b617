/*
 * Handles a WebView's file-upload and geolocation prompts for a FragmentActivity. A page's file
 * input reaches onShowFileChooser or an openFileChooser overload, which stores the WebView
 * callback in a field and shows a camera-or-album dialog. The chosen option requests permissions
 * through PermissionProvider and then starts an activity with request code TYPE_CAMERA or
 * TYPE_GALLERY. The host activity must forward its onActivityResult here, which hands the picked
 * Uri, or null on cancel or denial, to the stored callback and clears it.
 */
package com.calsalia.app.maia.core.common.web;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.common.provider.PermissionProvider;
import com.calsalia.app.maia.base.util.AppUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.R;
import com.calsalia.app.maia.core.util.FileUtils;
import com.tbruyelle.rxpermissions3.Permission;

import java.io.File;
import java.util.UUID;

public class MyWebChromeClient extends WebChromeClient {
    /**
     * Appended to the package name to form the FileProvider authority, so the manifest's provider
     * must declare packageName + ".provider".
     */
    private static final String PROVIDER_NAME_SUFFIX = ".provider";
    /**
     * These values serve both as startActivityForResult request codes and as the codes
     * onActivityResult matches. TYPE_RELOAD is not launched by this class, but it reloads the page
     * when a caller's result comes back OK.
     */
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_GALLERY = 2;
    public static final int TYPE_RELOAD = 3;
    /**
     * The camera flow writes the photo to a file it creates, so it asks for storage and camera;
     * the album flow asks only for storage.
     */
    private static final String[] REQUEST_PERMISSIONS_CAMERA = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    private static final String[] REQUEST_PERMISSIONS_ALBUM = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private FragmentActivity act;
    private WebView webView;
    /**
     * These are the pending upload callbacks: the array form comes from onShowFileChooser and the
     * single-Uri form from openFileChooser. Each is set to null once answered, so it is not
     * answered twice.
     */
    public ValueCallback<Uri[]> mUploadCallbackAboveL;
    public ValueCallback<Uri> mUploadMessage;
    /**
     * The output location for the camera shot is set before the camera launches and read back on
     * its result, because the camera branch ignores the result intent.
     */
    private Uri fileUri;

    public MyWebChromeClient(FragmentActivity act, WebView webView) {
        this.act = act;
        this.webView = webView;

    }

    /**
     * Console日志
     *
     * @param message
     * @param lineNumber
     * @param sourceID
     */
    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        LogUtils.d(" message: " + message + "|lineNumber: " + lineNumber + "|sourceID: " + sourceID);
    }

    /**
     * 获取网页标题
     *
     * @param view  web view
     * @param title web view title
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // Answering with retain=false means WebView does not remember the decision, so the prompt
        // returns on the next request. Cancelling the dialog counts as a refusal, so the callback
        // is answered in every case.
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(origin + " 请求获取您的位置信息");
        builder.setPositiveButton("允许", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.invoke(origin, true, false);
            }
        });
        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.invoke(origin, false, false);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.invoke(origin, false, false);
            }
        });
        builder.show();
    }


    /**
     * 网页进度加载，达到100%时候页面加载完毕
     *
     * @param view
     * @param newProgress
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    public void openFileChooser(ValueCallback<Uri> mUploadMessage) {
        this.mUploadMessage = mUploadMessage;
        showOptions();
    }

    public void openFileChooser(ValueCallback<Uri> mUploadMessage, String acceptType, String capture) {
        this.mUploadMessage = mUploadMessage;
        showOptions();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true tells WebView that this client owns filePathCallback and will call
        // onReceiveValue on it, through onActivityCallBack or cancelCallback.
        this.mUploadCallbackAboveL = filePathCallback;
        showOptions();
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TYPE_CAMERA) {
                onActivityCallBack(true, null, false);
            } else if (requestCode == TYPE_GALLERY) {
                // An OK album result without an intent or data Uri still answers the callback with
                // null, so the WebView is not left waiting.
                if (intent != null) {
                    Uri mCaptureUri = intent.getData();
                    if (mCaptureUri != null) {
                        onActivityCallBack(false, mCaptureUri, false);
                    } else {
                        Toast.makeText(act, "获取数据为空", Toast.LENGTH_LONG).show();
                        cancelCallback();
                    }
                } else {
                    cancelCallback();
                }
            } else if (requestCode == TYPE_RELOAD) {
                if (webView != null) {
                    webView.reload();
                }

            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled camera or album request answers the callback with null through
            // onActivityCallBack; a cancelled TYPE_RELOAD does nothing.
            if (requestCode == TYPE_CAMERA) {
                onActivityCallBack(true, null, true);
            } else if (requestCode == TYPE_GALLERY) {
                onActivityCallBack(false, null, true);
            }

        }
    }

    /**
     * Item 0 starts the camera flow and item 1 the album flow, in the order of
     * maia_core_webview_options. Picking an item dismisses rather than cancels the dialog, so
     * onCancel fires only for back or outside taps, which answer with null.
     */
    private void showOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(R.string.maia_core_maia_webview_options_select);
        builder.setItems(R.array.maia_core_webview_options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        MyWebChromeClient.this.toCamera();
                        break;
                    case 1:
                        doAlbum();
                        break;
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MyWebChromeClient.this.cancelCallback();
            }
        });
        builder.show();
    }

    public void toCamera() {
        // grantAll is left empty, and the launch happens in granted once grantedCount reaches
        // totalNeedPermissions. For example, with the two camera permissions, a report of 1 of 2
        // waits and one of 2 of 2 starts the camera. Any denial answers the callback with null.
        PermissionProvider.getInstance().reqPermissions(act, new PermissionProvider.ReqPermissionsResult() {
            @Override
            public void grantAll() {
            }

            @Override
            public void granted(Permission permission, int grantedCount, int totalNeedPermissions, int deniedCount) {
                if (grantedCount == totalNeedPermissions) {
                    doToCamera();
                }
            }

            @Override
            public void denied(Permission permission, int grantedCount, int totalNeedPermissions, int deniedCount) {
                cancelCallback();
            }

            @Override
            public void deniedAlways(Permission permission, int grantedCount, int totalNeedPermissions, int deniedCount) {
                cancelCallback();

            }
        }, REQUEST_PERMISSIONS_CAMERA);

    }

    private void doAlbum() {
        PermissionProvider.getInstance().reqPermissions(act, new PermissionProvider.ReqPermissionsResult() {
            @Override
            public void grantAll() {
            }

            @Override
            public void granted(Permission permission, int grantedCount, int totalNeedPermissions, int deniedCount) {
                if (grantedCount == totalNeedPermissions) {
                    doToAlbum();
                }
            }

            @Override
            public void denied(Permission permission, int grantedCount, int totalNeedPermissions, int deniedCount) {
                cancelCallback();

            }

            @Override
            public void deniedAlways(Permission permission, int grantedCount, int totalNeedPermissions, int deniedCount) {
                cancelCallback();

            }
        }, REQUEST_PERMISSIONS_ALBUM);

    }

    private void doToAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        act.startActivityForResult(intent, TYPE_GALLERY);
    }

    private void doToCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri(act);// create a file to save the image
        // EXTRA_OUTPUT makes the camera app write the full image to fileUri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file
        // name
        act.startActivityForResult(intent, TYPE_CAMERA);
    }

    /**
     * 处理照片结果
     *
     * @param cancel
     */
    private void onActivityCallBack(boolean camera, Uri data, boolean cancel) {
        // The Uri comes from fileUri for the camera and from the result data for the album. The
        // array callback is preferred over the single one; if neither is set, the user only sees a
        // toast.
        if (cancel) {
            cancelCallback();
        } else {
            Uri uri = data;
            if (camera) {
                uri = fileUri;
            }
            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{uri});
                mUploadCallbackAboveL = null;
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(uri);
                mUploadMessage = null;
            } else {
                Toast.makeText(act, "无法获取数据", Toast.LENGTH_LONG).show();
            }

        }

    }


    /**
     * Create a file Uri for saving an image or video
     */
    private static Uri getOutputMediaFileUri(Context context) {
        String dir = FileUtils.getOpenImgPath(context);
        String fileName = FileUtils.getDownloadFileName(UUID.randomUUID().toString(), "jpg");
        File file = new File(dir, fileName);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String name = AppUtils.getPackageName(context) + PROVIDER_NAME_SUFFIX;
            return FileProvider.getUriForFile(context, name, file);
        } else {
            return Uri.fromFile(file);
        }
    }

    private void cancelCallback() {
        // Passing null tells WebView the selection was cancelled, so a later file input can open
        // the chooser again. The field is cleared to avoid a second answer.
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

}
