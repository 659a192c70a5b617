/*
 * Activity that hosts one JsBridgeFragment. It registers itself with PageManager, builds the
 * fragment from the intent's extras, and forwards new intents, back presses and activity results
 * to it.
 */
package com.calsalia.app.maia.webkit.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.common.PageManager;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;

/**
 * Activity 容器
 */

public class BaseJsBridgeActivity extends BaseActivity {

    private JsBridgeFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs the BaseActivity hooks and sets the layout, so the fragment
        // container exists before buildFragment replaces into it.
        super.onCreate(savedInstanceState);
        LogUtils.d(getClass().getSimpleName() + "|" + hashCode());

        pushToPageManager();
        buildFragment();
    }

    protected void pushToPageManager() {
        PageManager.getInstance().push(this);
    }

    protected void buildFragment() {
        // mFragment must be set here for the forwarding methods to reach the fragment; while it is
        // null they skip the call.
        mFragment = (JsBridgeFragment) Fragment.instantiate(this, JsBridgeFragment.class.getName(), buildArguments());
        replaceFragment(mFragment);
    }

    protected Bundle buildArguments() {
        Intent intent = getIntent();
        return intent != null ? intent.getExtras() : null;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mFragment != null) mFragment.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the fragment alone handles back. With no fragment, the press
        // does nothing.
        if (mFragment != null) mFragment.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFragment != null) mFragment.onActivityResult(requestCode, resultCode, data);
    }

}
