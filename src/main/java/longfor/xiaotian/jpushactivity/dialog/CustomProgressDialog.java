/*
 * Shows a modal download progress dialog whose bar runs from 0 to 100. The constructor builds the
 * dialog and resets the bar. After that, setProgress moves the bar, and show and dismiss go
 * through AppUpdateDialogUtils.
 */
package longfor.xiaotian.jpushactivity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

import com.calsalia.app.appupdater.dialog.AppUpdateDialogUtils;

import longfor.xiaotian.jpushactivity.R;

public class CustomProgressDialog {

    private Dialog mDialog;
    private ProgressBar progressBar;

    public CustomProgressDialog(Activity activity) {
        mDialog = new Dialog(activity, R.style.dialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCanceledOnTouchOutside(false);
        // The back key cannot close it, so the owner has to call dismiss once the download ends.
        mDialog.setCancelable(false);
        mDialog.setContentView(R.layout.dialog_appupdater_download_layout);
        progressBar = mDialog.findViewById(R.id.progressBar1);
        progressBar.setIndeterminate(false);
        // With a maximum of 100, the value passed to setProgress reads as a percentage; for
        // example, 45 fills 45 percent of the bar.
        progressBar.setMax(100);
        progressBar.setProgress(0);

        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Passes the value straight to the ProgressBar, which clamps values outside the 0 to 100
     * range.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void show() {
        AppUpdateDialogUtils.show(mDialog);
    }

    public void dismiss() {
        AppUpdateDialogUtils.dismiss(mDialog);
    }
}
