package com.ro.settings.activity;

import android.os.Bundle;
import android.provider.Settings;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ro.settings.R;

/**
 * The base of every screen: shows the layout that getLayoutResId names, or, for -1, a fragment
 * container whose id getContainerId returns.
 */
public class SettingsActivityBase extends AppCompatActivity {

    protected int getLayoutResId() {
        // -1 means no layout; onCreate then builds a bare container for fragments.
        return -1;
    }

    protected int getContainerId() {
        // Fragments go into this id, but a container has it only when getLayoutResId returns -1.
        return R.id.settings_container;
    }

    /**
     * Whether the system navigation bar is shown (Global hide_nav_bar unset or 0).
     */
    protected boolean isNavigationEnabled() {
        return Settings.Global.getInt(getContentResolver(), "hide_nav_bar", 0) == 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutResId = getLayoutResId();
        if (layoutResId != -1) {
            setContentView(layoutResId);
        } else {
            FrameLayout container = new FrameLayout(this);
            // The container needs an id so that fragment transactions can find it.
            container.setId(getContainerId());
            setContentView(container);
        }
    }
}
