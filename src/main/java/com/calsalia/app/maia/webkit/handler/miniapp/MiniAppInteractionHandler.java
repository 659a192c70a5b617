/*
 * Serves the bridge's interaction calls from the page: it shows or hides toast and loading popups
 * through PopupWindowManager, opens modal dialogs through DialogMiniApp, and opens action sheets.
 * handler stores each incoming Message and dispatches on its path. Each show method checks its
 * parameters on the calling thread and posts the UI work to the main thread through
 * MainThreadPostUtils. Outcomes go back to the page through requestJsMethod, which sends the
 * callback named in the parameters together with a MiniAppInteractionStatus. Web view and fragment
 * are held weakly, and the owner's ON_DESTROY calls destroy, which dismisses open UI and clears
 * the references.
 */
package com.calsalia.app.maia.webkit.handler.miniapp;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.CollectionUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.handler.TypeStatus;
import com.calsalia.app.maia.webkit.type.WebkitType;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.view.dialog.ActionSheet;
import com.calsalia.app.maia.webkit.view.dialog.DialogMiniApp;
import com.calsalia.app.maia.webkit.view.dialog.LongForDialog;
import com.calsalia.app.maia.webkit.view.dialog.Utils;
import com.calsalia.app.maia.webkit.view.dialog.listener.OnCancelListener;
import com.calsalia.app.maia.webkit.view.dialog.listener.OnClickListener;
import com.calsalia.app.maia.webkit.view.popupwindow.PopupWindowManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MiniAppInteractionHandler implements IBridgehandler {

    public static final String HANDLER_NAME = "interaction";

    /**
     * The path constants must match message.getPath() exactly, leading slash included; any other
     * path makes handler return false.
     */
    private static final String PATH_SHOW_TOAST = "/showToast";

    private static final String PATH_HIDE_TOAST = "/hideToast";

    private static final String PATH_HIDE_LOADING = "/hideLoading";

    private static final String PATH_SHOW_LOADING = "/showLoading";

    private static final String PATH_SHOW_MODAL = "/showModal";

    private static final String PATH_SHOW_ACTION_SHEET = "/showActionSheet";

    public static final String PARAM_TITLE = "title";

    private static final String PARAM_CONTENT = "content";

    private static final String PARAM_CONFIRM_TEXT = "confirmText";

    private static final String PARAM_CANCEL_TEXT = "cancelText";

    private static final String PARAM_CONFIRM_COLOR = "confirmColor";

    private static final String PARAM_CANCEL_COLOR = "cancelColor";

    private static final String PARAM_EDITABLE = "editable";

    private static final String PARAM_SHOW_CANCEL = "showCancel";

    private static final String PARAM_ITEM_LIST = "itemList";

    private static final String PARAM_ALERT_TEXT = "alertText";

    private static final String PARAM_ITEM_COLOR = "itemColor";

    private static final String PARAM_CALLBACK = "callback";

    /**
     * This key has the same text as PARAM_CONTENT, but it is only written into the result map sent
     * back to the page and is never read from the query.
     */
    private static final String PARAM_CALLBACK_CONTENT = "content";

    private static final String PARAM_CALLBACK_ERR_MSG = "errMsg";

    private static final String PARAM_CALLBACK_TAP_INDEX = "tapIndex";

    private static final String PARAM_CALLBACK_CANCEL = "cancel";

    private static final String PARAM_CALLBACK_CONFIRM = "confirm";

    /**
     * An action sheet must have from 1 to this many items, e.g. 7 items or 0 items are both
     * answered with DATA_LENGTH_INVALID.
     */
    private static final int MAX_ACTION_SHEET_ITEM_SIZE = 6;

    /**
     * This is the shared instance; destroy sets the field to null, so every later use checks it
     * first.
     */
    private PopupWindowManager mPopupWindowManager;

    private WeakReference<Fragment> mFragmentWeakReference;

    private WeakReference<IMaiaWebView> mWebviewWeekReference;

    /**
     * Holds the dialog shown most recently; it is assigned on the main thread after show, and it
     * is dismissed before a new dialog is posted and again on destroy.
     */
    private DialogMiniApp mDialogMiniApp;

    /**
     * The latest message handled; requestJsMethod reads its quick-JS flag, so callbacks fired
     * later by clicks use the flag of whichever message arrived last.
     */
    private Message mMessage;

    private String mAppkey;

    private WebkitType mWebkitType;

    /**
     * Holds the sheet shown most recently, so a new request or destroy can dismiss it immediately.
     */
    private ActionSheet mActionSheet;

    /**
     * The owner's ON_DESTROY ends this handler through destroy, so the owner passed in should be
     * the one whose lifetime bounds the popups and dialogs.
     */
    public MiniAppInteractionHandler(IMaiaWebView webView, Fragment fragment, String appkey, WebkitType webkitType, LifecycleOwner owner) {
        mWebviewWeekReference = new WeakReference<>(webView);
        mFragmentWeakReference = new WeakReference<>(fragment);
        mPopupWindowManager = PopupWindowManager.getInstance();
        mAppkey = appkey;
        mWebkitType = webkitType;
        setLifecycleEventObserver(owner);
    }

    private void setLifecycleEventObserver(LifecycleOwner owner) {
        LifecycleEventObserver lifecycleEventObserver = new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    destroy();
                }
            }
        };

        owner.getLifecycle().addObserver(lifecycleEventObserver);
    }

    /**
     * Returns false only for a null message or an unknown path; a known path returns true even
     * when the action then fails, because failures go back through the JS callback instead.
     */
    @Override
    public boolean handler(Message message) {
        if (message == null) {
            return false;
        }
        // Stored before dispatch because requestJsMethod depends on it for every reply.
        mMessage = message;
        String path = message.getPath();
        HashMap<String, String> params = message.getQueryMap();
        switch (path) {
            case PATH_SHOW_TOAST:
                showToast(params);
                break;
            case PATH_HIDE_TOAST:
                hideToast();
                break;
            case PATH_HIDE_LOADING:
                hideLoading();
                break;
            case PATH_SHOW_LOADING:
                showLoading(params);
                break;
            case PATH_SHOW_MODAL:
                showModal(params);
                break;
            case PATH_SHOW_ACTION_SHEET:
                showActionSheet(params);
                break;
            default:
                return false;
        }
        return true;
    }

    private boolean supportMiniApp() {
        return mWebkitType == WebkitType.MINI_APP;
    }

    /**
     * The type string "loading" is the same key hideLoading dismisses, just as "toast" below pairs
     * with hideToast.
     */
    private void showLoading(Map<String, String> params) {
        showToast(params, "loading");
    }

    private void showToast(Map<String, String> params) {
        showToast(params, "toast");
    }

    /**
     * A duration of "1500" passes; "0", "-5" or "abc" are answered with DURATION_INVALID and
     * nothing is shown; a missing duration passes. An empty parameter map shows nothing and sends
     * no reply.
     */
    private void showToast(final Map<String, String> param, final String type) {
        if (mWebviewWeekReference.get() == null || mFragmentWeakReference.get() == null) {
            // requestJsMethod returns early when the web view is gone, so this FAIL reaches the
            // page only when just the fragment is missing.
            requestJsMethod(param.get(PARAM_CALLBACK), null, MiniAppInteractionStatus.FAIL);
        } else {
            if (!CollectionUtils.isEmpty(param)) {
                String duration = param.get("duration");
                if (!TextUtils.isEmpty(duration)) {
                    try {
                        long num = Long.parseLong(duration);
                        if (num <= 0) {
                            requestJsMethod(param.get(PARAM_CALLBACK), null, MiniAppInteractionStatus.DURATION_INVALID);
                            return;
                        }
                    } catch (NumberFormatException e) {
                        requestJsMethod(param.get(PARAM_CALLBACK), null, MiniAppInteractionStatus.DURATION_INVALID);
                        return;
                    }
                }
                // The Runnable reads both references again because destroy may have cleared them
                // before it runs on the main thread.
                MainThreadPostUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        IMaiaWebView webView = mWebviewWeekReference == null ? null : mWebviewWeekReference.get();
                        Fragment fragment = mFragmentWeakReference == null ? null : mFragmentWeakReference.get();
                        if (webView == null || fragment == null || mPopupWindowManager == null) {
                            return;
                        }
                        mPopupWindowManager.show(webView.getContext(), fragment, mAppkey, param, type);
                    }
                });
                // SUCCESS is sent right after the post, before the popup has actually appeared.
                requestJsMethod(param.get(PARAM_CALLBACK), null, MiniAppInteractionStatus.SUCCESS);
            }
        }
    }

    /**
     * The manager is checked again inside the Runnable because destroy may set it to null before
     * the Runnable runs.
     */
    private void hideToast() {
        if (mPopupWindowManager != null) {
            MainThreadPostUtils.post(() -> {
                if (mPopupWindowManager != null) {
                    mPopupWindowManager.dismiss("toast");
                }
            });
        }
    }

    /**
     * Sends no reply when the parameter map is empty or the web view is gone. Otherwise it
     * validates itemList, builds the sheet on the calling thread and creates and shows it on the
     * main thread.
     */
    private void showActionSheet(final Map<String, String> param) {
        if (!CollectionUtils.isEmpty(param)) {
            if (mWebviewWeekReference.get() == null) {
                return;
            }
            // getItems returns null for a missing or unparsable list, which is answered with
            // ARRAY_INVALID; for example "[\"A\",\"B\"]" gives two items.
            JSONArray items = getItems(param.get(PARAM_ITEM_LIST));
            if (items == null) {
                requestJsMethod(param.get(PARAM_CALLBACK), null, MiniAppInteractionStatus.ARRAY_INVALID);
                return;
            }
            if (items.length() <= 0 || items.length() > MAX_ACTION_SHEET_ITEM_SIZE) {
                requestJsMethod(param.get(PARAM_CALLBACK), null, MiniAppInteractionStatus.DATA_LENGTH_INVALID);
            } else {
                final ActionSheet.ActionSheetBuilder builder = new ActionSheet.ActionSheetBuilder(mWebviewWeekReference.get().getContext());
                builder.setItems(items);
                String color = param.get(PARAM_ITEM_COLOR);
                String alertText = param.get(PARAM_ALERT_TEXT);
                final String callback = param.get(PARAM_CALLBACK);
                if (!TextUtils.isEmpty(color)) {
                    builder.setColor(color);
                }
                if (!TextUtils.isEmpty(alertText)) {
                    builder.setAlertText(alertText);
                }
                // The click listener is attached only when a callback is given, while the cancel
                // listener is always attached; with an empty callback, requestJsMethod just drops
                // the cancel reply.
                if (!TextUtils.isEmpty(callback)) {
                    builder.setOnClickListener(new ActionSheetClickListener(callback));
                }
                OnCancelListener listener = new OnCancelListener() {
                    @Override
                    public void onCancel(LongForDialog currentDialog) {
                        requestJsMethod(callback, null, MiniAppInteractionStatus.CANCEL);
                    }
                };
                builder.setOnCancelListener(listener);

                // The earlier sheet is removed here on the calling thread, so only one sheet is on
                // screen once the new one is shown.
                if (mActionSheet != null) {
                    mActionSheet.dismissImmediately();
                }

                MainThreadPostUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // The sheet is recorded before it is shown, and the keyboard is closed so
                        // that it does not cover the sheet.
                        mActionSheet = builder.create();
                        mActionSheet.show();
                        closeInputMethod();
                    }
                });
            }
        }
    }

    private void hideLoading() {
        if (mPopupWindowManager != null) {
            MainThreadPostUtils.post(() -> {
                if (mPopupWindowManager != null) {
                    mPopupWindowManager.dismiss("loading");
                }
            });
        }
    }

    private void showModal(Map<String, String> params) {
        showDialog(params);
    }


    /**
     * Returns null when the text is null, empty or not a JSON array, and logs the parse error; a
     * valid array of any length is returned as it is, and the caller checks the size.
     */
    private JSONArray getItems(String itemList) {
        JSONArray itemsArray = null;
        if (!TextUtils.isEmpty(itemList)) {
            try {
                itemsArray = new JSONArray(itemList);
            } catch (JSONException e) {
                LogUtils.e(e);
            }
        }
        return itemsArray;
    }

    /**
     * Builds a modal dialog from the parameters and sends no reply of its own; if the web view or
     * its context is missing it returns silently. Replies come only from the click listeners set
     * in setClickCallback.
     */
    private void showDialog(Map<String, String> param) {
        if (mWebviewWeekReference == null || mWebviewWeekReference.get() == null) {
            return;
        }
        final Context context = mWebviewWeekReference.get().getContext();
        if (context != null) {
            // The empty defaults are replaced by param.get results, which are null for keys that
            // are absent.
            String title = "";
            String content = "";
            String confirmText = "";
            String cancelText = "";
            String cancelColorText = "";
            String confirmColorText = "";
            String showCancelText = "";
            String editableText = "";
            String callback = "";
            if (!CollectionUtils.isEmpty(param)) {
                title = param.get(PARAM_TITLE);
                content = param.get(PARAM_CONTENT);
                showCancelText = param.get(PARAM_SHOW_CANCEL);
                cancelColorText = param.get(PARAM_CANCEL_COLOR);
                confirmText = param.get(PARAM_CONFIRM_TEXT);
                confirmColorText = param.get(PARAM_CONFIRM_COLOR);
                cancelText = param.get(PARAM_CANCEL_TEXT);
                callback = param.get(PARAM_CALLBACK);
                editableText = param.get(PARAM_EDITABLE);
            }
            final DialogMiniApp.Builder builder = new DialogMiniApp.Builder(context);
            // Texts are set only when their key is present, so an absent key keeps the builder's
            // default; a present key is cut to four characters, e.g. "Confirm" becomes "Conf".
            if (param.containsKey(PARAM_CONFIRM_TEXT)) {
                builder.setConfirm(getMaxFourChars(confirmText));
            }
            if (param.containsKey(PARAM_CANCEL_TEXT)) {
                builder.setCancel(getMaxFourChars(cancelText));
            }
            if (param.containsKey(PARAM_EDITABLE)) {
                builder.setEditable(Boolean.parseBoolean(editableText));
            }
            // A missing or empty showCancel means true; otherwise parseBoolean applies, so only
            // "true" in any case gives true, and "1" gives false.
            if (TextUtils.isEmpty(showCancelText)) {
                builder.setShowCancel(true);
            } else {
                builder.setShowCancel(Boolean.parseBoolean(showCancelText));
            }
            // When Utils.getColor returns Integer.MAX_VALUE, the color is left unset and the
            // builder keeps its default.
            int cancelColor = Utils.getColor(cancelColorText);
            if (cancelColor != Integer.MAX_VALUE) {
                builder.setCancelColor(cancelColor);
            }

            int confirmColor = Utils.getColor(confirmColorText);
            if (confirmColor != Integer.MAX_VALUE) {
                builder.setConfirmColor(confirmColor);
            }

            builder.setTitle(title).setContent(content);

            setClickCallback(builder, callback);

            // The previous dialog is dismissed on the calling thread before the new one is posted,
            // so the two are not stacked.
            if (mDialogMiniApp != null) {
                mDialogMiniApp.getDialog().dismiss();
            }
            MainThreadPostUtils.post(new Runnable() {
                @Override
                public void run() {
                    mDialogMiniApp = builder.show();
                }
            });
        }
    }

    /**
     * Null or empty text comes back unchanged; longer text keeps its first four UTF-16 chars, e.g.
     * "Cancel" becomes "Canc".
     */
    private String getMaxFourChars(String source) {
        if (TextUtils.isEmpty(source)) {
            return source;
        }

        if (source.length() > 4) {
            return source.substring(0, 4);
        }

        return source;
    }

    /**
     * Nothing is attached when the callback is empty. Both listeners write into one shared map:
     * confirm sends {confirm: true, cancel: false}, plus content with the typed text when the
     * dialog is editable; cancel sends the opposite flags and content "".
     */
    private void setClickCallback(DialogMiniApp.Builder builder, String callback) {
        if (!TextUtils.isEmpty(callback)) {
            final Map result = new HashMap();
            DialogMiniApp.DialogClickListener listener = new DialogMiniApp.DialogClickListener() {

                @Override
                public void onClickConfirm(boolean editable, String content) {
                    result.put(PARAM_CALLBACK_CONFIRM, true);
                    result.put(PARAM_CALLBACK_CANCEL, false);
                    if (editable) {
                        result.put(PARAM_CALLBACK_CONTENT, content);
                    }
                    requestJsMethod(callback, result, MiniAppInteractionStatus.SUCCESS);
                }

                @Override
                public void onClickCancel(boolean editable) {
                    result.put(PARAM_CALLBACK_CONFIRM, false);
                    result.put(PARAM_CALLBACK_CANCEL, true);
                    if (editable) {
                        result.put(PARAM_CALLBACK_CONTENT, "");
                    }
                    requestJsMethod(callback, result, MiniAppInteractionStatus.SUCCESS);
                }
            };
            builder.setClickListener(listener);
        }
    }

    /**
     * Runs only while both references are present, and uses the fragment view's window token to
     * hide the soft keyboard with HIDE_NOT_ALWAYS when the input method reports active.
     */
    private void closeInputMethod() {
        if (mWebviewWeekReference.get() != null && mFragmentWeakReference.get() != null) {
            InputMethodManager imm = (InputMethodManager) mWebviewWeekReference.get().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(mFragmentWeakReference.get().getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Drops the reply silently when destroy has cleared the references, when the web view has been
     * collected or when the callback is empty. Otherwise it sends the status code and message with
     * the quick-JS flag of mMessage and logs the message at error level, including on success.
     */
    private void requestJsMethod(String jsCallback, Map<String, Object> param, TypeStatus type) {
        if (mWebviewWeekReference == null) {
            return;
        }
        IMaiaWebView webView = mWebviewWeekReference.get();
        if (webView == null || TextUtils.isEmpty(jsCallback)) {
            return;
        }
        BridgeUtil.requestJsMethod(webView, jsCallback, param, type.status(), type.message(), mMessage.isInvokeFromQuickJs());
        LogUtils.e(type.message());
    }

    /**
     * Destroys the shared PopupWindowManager instance, dismisses any dialog or sheet, and clears
     * all references, so later replies and posted popup Runnables do nothing.
     */
    private void destroy() {
        PopupWindowManager.getInstance().destroy();
        if (mDialogMiniApp != null) {
            mDialogMiniApp.getDialog().dismiss();
            mDialogMiniApp = null;
        }
        if (mActionSheet != null) {
            mActionSheet.dismissImmediately();
            mActionSheet = null;
        }
        mFragmentWeakReference = null;
        mWebviewWeekReference = null;
        mPopupWindowManager = null;
    }

    /**
     * Reports the tapped item to the page first and then dismisses the sheet.
     */
    private class ActionSheetClickListener implements OnClickListener {

        private String callback;

        public ActionSheetClickListener(String callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(LongForDialog dialog, View view) {
            callback(view);
            dialog.dismiss();
        }

        private void callback(View view) {
            // When the clicked view has a tag under this id, the tag is sent as tapIndex with
            // SUCCESS; a view without it is answered with CANCEL and an empty map.
            Object tag = view.getTag(R.id.maia_webkit_item_tag);
            Map result = new HashMap();
            if (!TextUtils.isEmpty(callback)) {
                result.clear();
                if (tag != null) {
                    result.put(PARAM_CALLBACK_TAP_INDEX, tag);
                    requestJsMethod(callback, result, MiniAppInteractionStatus.SUCCESS);
                } else {
                    requestJsMethod(callback, result, MiniAppInteractionStatus.CANCEL);
                }
            }
        }
    }
}
