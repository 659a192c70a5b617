/*
 * Supplies the first-open guide as four full-screen image pages, each a new ImageView that also
 * serves as its own page key. Only the last page takes taps; a tap records the guide as done in
 * preferences and then notifies the close callback, which SplashActivity uses to resume its launch
 * flow.
 */
package longfor.xiaotian.jpushactivity.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.calsalia.app.maia.uicomponent.image.MaiaImageLoader;

import longfor.xiaotian.jpushactivity.R;
import longfor.xiaotian.jpushactivity.tool.LogUtils;
import longfor.xiaotian.jpushactivity.tool.PreferenceTool;

public class SplashAdapter extends PagerAdapter {
    private int[] indexs = {R.mipmap.index1, R.mipmap.index2, R.mipmap.index3, R.mipmap.index4};
    private OnCloseCallback closeCallback;

    @Override
    public int getCount() {
        return indexs.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself, so identity comparison matches a page key
        // to its view.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(container.getContext());
        MaiaImageLoader.imageManager().loadRes(indexs[position], iv);
        container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Checked per page, so only the last entry of indexs gets the listener; adding images to
        // the array moves the trigger with it.
        if (position == getCount() - 1) {
            iv.setOnClickListener(view -> {
                //记录已完成首次启动
                PreferenceTool.put("xt_first_open", true);
                PreferenceTool.apply();
                LogUtils.d("PREF_IS_FIRST_OPEN");
                // With no callback set, the tap only records the flag.
                if (closeCallback != null) {
                    closeCallback.onClose();
                }
            });
        }
        return iv;
    }

    public void setOnCloseCallback(OnCloseCallback callback) {
        this.closeCallback = callback;
    }

    public interface OnCloseCallback {

        void onClose();
    }
}
