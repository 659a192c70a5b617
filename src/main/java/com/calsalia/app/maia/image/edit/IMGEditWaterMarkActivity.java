/*
 * Extends the image editor so that, when the launching intent asks for it, the saved bitmap gets a
 * watermark. onCreate() reads the watermark settings from intent extras into fields, and
 * markBitmap uses them: it inflates a layout holding the current time and the address/name text,
 * renders that view to a bitmap, and draws it onto the image at the given offsets. The remaining
 * lifecycle overrides only wrap the superclass calls with tracing-agent begin/end hooks.
 */
package com.calsalia.app.maia.image.edit;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.image.R;
import com.calsalia.app.maia.image.preview.util.IMGPreviewUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.text.SimpleDateFormat;
import java.util.Date;

@Route(path = "/maia_image/page/editMark")
public class IMGEditWaterMarkActivity extends IMGEditActivity {
    public NBSTraceUnit _nbs_trace;
    private String mMarkAddress;
    private String mMarkName;
    private String mShowMark;
    /**
     * Offsets passed to createBitmapWithWatermark; each falls back to 18 when its extra is
     * missing.
     */
    private Float mMarkX;
    private Float mMarkY;

    @Override
    protected void onCreate() {
        super.onCreate();
        //获取水印信息
        mMarkAddress = getIntent().getStringExtra("image_mark_address");
        mMarkName = getIntent().getStringExtra("image_mark_name");
        mShowMark = getIntent().getStringExtra("image_show_mark");
        // The defaults apply only when the key is absent, so a caller must put the float extras
        // under these exact keys.
        mMarkX = getIntent().getFloatExtra("image_mark_x", 18);
        mMarkY = getIntent().getFloatExtra("image_mark_Y", 18);
    }

    @Override
    public Bitmap markBitmap(Bitmap bitmap) {
        if (TextUtils.equals(mShowMark, String.valueOf(1))) {
            Bitmap markBmp = IMGPreviewUtils.getViewBitmap(initMarkView(mMarkAddress, mMarkName));
            return IMGPreviewUtils.createBitmapWithWatermark(bitmap, markBmp, mMarkX, mMarkY);
        } else {
            return super.markBitmap(bitmap);
        }
    }

    /**
     * Builds a detached view with a null parent, which IMGPreviewUtils.getViewBitmap turns into
     * the bitmap overlay.
     */
    private View initMarkView(String address, String name) {
        View markView = getLayoutInflater().inflate(R.layout.maia_image_mark_view, null);
        TextView timeTv = markView.findViewById(R.id.tv_mark_time);
        TextView plantTv = markView.findViewById(R.id.tv_mark_text);
        timeTv.setText(formatDate());
        // The emptiness checks read the fields, while the displayed text comes from the
        // parameters; markBitmap passes the same values, so the two agree.
        if (TextUtils.isEmpty(mMarkAddress) && TextUtils.isEmpty(mMarkName)) {  //地址和项目名称都为空则不显示
            plantTv.setVisibility(View.GONE);
        } else {
            plantTv.setVisibility(View.VISIBLE);
            // Address and name go on two lines; with an empty address only the name is shown.
            if (TextUtils.isEmpty(mMarkAddress)) {
                plantTv.setText(name);
            } else {
                plantTv.setText(address + "\n" + name);
            }
        }
        return markView;
    }

    /**
     * Stamps the moment of rendering, not the capture time of the photo, as for example 2 digits
     * per field in year-month-day hour:minute:second form.
     */
    private String formatDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Tracing starts before super.onCreate so that the parent's creation work falls inside the
        // traced span.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(bundle);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
