/*
 * Describes the update prompt's title, message and buttons for the base update dialog to render.
 * Both update buttons point at the same view, the right-hand one, and the postpone button is on
 * the left. The postpone button can be dropped with removeNoUpdateButton, and setCancelCount adds
 * a remaining-chances label under it. Both flags are read each time getNoUpdateButton runs, so
 * they must be set before the dialog asks for its buttons.
 */
package longfor.xiaotian.jpushactivity.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calsalia.app.appupdater.dialog.BaseAppUpdateDialog;
import com.calsalia.app.maia.base.common.provider.TopActivityProvider;

import longfor.xiaotian.jpushactivity.R;
import longfor.xiaotian.jpushactivity.tool.LogUtils;

public class AppUpdaterDialog extends BaseAppUpdateDialog {

    private boolean isRemoveNoUpdateButton = false;  //是否隐藏取消按钮
    /**
     * Any negative value leaves the chances label hidden; from zero up, the label shows three
     * minus this count, so a count of 1 shows 剩余2次机会.
     */
    private int cancelCount = -1;

    @Override
    public TextView getTitleView(Dialog dialog) {
        return dialog.findViewById(R.id.title);
    }

    @Override
    public TextView getMessageView(Dialog dialog) {
        return dialog.findViewById(R.id.content);
    }

    @Override
    public CustomButton getForceUpdateButton(Dialog dialog, boolean isChange) {
        // Uses the same view and drawable as the normal update button, so whichever one the dialog
        // sets up last decides that view's text and click handling.
        CustomButton customBtn = new CustomButton();
        customBtn.btnView = dialog.findViewById(R.id.button2);
        customBtn.btnText = getForceUpdateBtnText();
        customBtn.background = ContextCompat.getDrawable(TopActivityProvider.getInstance().getTopActivity(), R.drawable.shape_button_appupdater_right);
        customBtn.listener = v -> {

        };
        return customBtn;
    }

    @Override
    public CustomButton getNormalUpdateButton(Dialog dialog, boolean isChange) {
        CustomButton customBtn = new AppUpdaterDialog.CustomButton();
        customBtn.btnView = dialog.findViewById(R.id.button2);
        customBtn.btnText = getNormalUpdateBtnText();
        customBtn.background = ContextCompat.getDrawable(TopActivityProvider.getInstance().getTopActivity(), R.drawable.shape_button_appupdater_right);
        customBtn.listener = v -> {

        };
        return customBtn;
    }

    @Override
    public CustomButton getNoUpdateButton(Dialog dialog, boolean isChange) {
        // Returning null tells the caller there is no postpone button, so the count label below is
        // not shown either.
        if (isRemoveNoUpdateButton) {
            return null;
        }
        CustomButton customBtn = new CustomButton();
        customBtn.btnView = dialog.findViewById(R.id.button1);
        customBtn.btnText = getNoUpdateBtnText();
        customBtn.background = ContextCompat.getDrawable(TopActivityProvider.getInstance().getTopActivity(), R.drawable.shape_button_appupdater_left);
        customBtn.listener = v -> {

        };
        LogUtils.d("cancelCount:" + cancelCount);
        // Runs on every call, so asking for the button again rewrites the label from the current
        // count; a count above 3 gives a negative number.
        if (cancelCount >=0) {
            TextView textView = dialog.findViewById(R.id.button1_count);
            textView.setText("剩余" + (3 - cancelCount) + "次机会");
            textView.setVisibility(View.VISIBLE);
        }
        return customBtn;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_appupdater_layout;
    }

    public String getForceUpdateBtnText() {
        return "立即升级";
    }

    public String getNormalUpdateBtnText() {
        return "立即升级";
    }

    public String getNoUpdateBtnText() {
        return "推迟2小时升级";
    }

    public void removeNoUpdateButton() {
        isRemoveNoUpdateButton = true;
    }

    public void setCancelCount(int count) {
        this.cancelCount = count;
    }
}
