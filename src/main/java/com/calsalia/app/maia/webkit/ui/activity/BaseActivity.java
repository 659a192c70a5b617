/*
 * Base activity that fixes the onCreate order for subclasses: read arguments, apply the theme, set
 * the layout, then react to the created views. It can also swap a fragment into the layout's
 * fragment_container.
 */
package com.calsalia.app.maia.webkit.ui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calsalia.app.maia.webkit.R;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument and theme hooks run before setContentView, so a theme set there is in
        // effect when the layout inflates.
        onCustomizeArguments();
        onCustomizeMyTheme();
        setContentView(getLayoutId());

        onViewCreated();
    }

    /**
     * An overriding layout must still contain R.id.fragment_container, or replaceFragment has
     * nothing to replace into.
     */
    protected int getLayoutId() {
        return R.layout.maia_webkit_layout_base_activity;
    }

    /**
     * overridable
     */
    protected void onCustomizeArguments() {}

    protected void onViewCreated() {}

    protected void onCustomizeMyTheme() {}

    protected void replaceFragment(Fragment fragment) {
        replaceFragment(fragment, null, false);
    }

    protected void replaceFragment(Fragment fragment, Bundle args, boolean isStack) {
        if (isFinishing() || fragment == null) {
            return;
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        if (isStack) {
            transaction.addToBackStack(null);
        }
        // Allowing state loss avoids an exception when this runs after state is saved, but then
        // the swap may not be restored.
        transaction.commitAllowingStateLoss();
    }
}
