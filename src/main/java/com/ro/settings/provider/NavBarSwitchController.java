/*
 * Controls a switch whose state lives in HIDE_NAV_BAR and is mirrored into the global
 * "hide_nav_bar" setting. When built by the provider, it takes the provider's context and works
 * out availability from the gestural navigation check. It also listens for two broadcasts. An
 * overlay change of the "android" package rechecks availability and asks the provider to reload,
 * and a one-time READY action writes the global setting.
 */
package com.ro.settings.provider;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PatternMatcher;
import android.os.RemoteException;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManagerGlobal;
import android.view.WindowManagerPolicyConstants;

import config.SettingKeys;

import com.ro.settings.R;

import app.tweaks.DeviceModels;

public class NavBarSwitchController extends SwitchController {
    private Context context;
    private BroadcastReceiver receiver;

    public NavBarSwitchController(String authority, Reloadable listener) {
        super(authority, listener);
        // This receiver is one-shot: after recomputing available and triggering reload, it
        // unregisters itself. The reload builds a fresh controller that registers its own
        // receiver.
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (NavBarSwitchController.this.listener != null) {
                    available = checkNavBarEnabled();
                    NavBarSwitchController.this.listener.reload();
                    NavBarSwitchController.this.context.unregisterReceiver(this);
                }
            }
        };
        // Only a ContentProvider listener supplies a context. Otherwise context stays null, no
        // receivers are registered, and available keeps the true set by SwitchController.
        if (listener instanceof ContentProvider) {
            this.context = ((ContentProvider) listener).getContext();
            this.available = checkNavBarEnabled();
            registerOverlayReceiver();
            this.context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    NavBarSwitchController.this.onNavBarReady();
                    NavBarSwitchController.this.context.unregisterReceiver(this);
                }
            }, new IntentFilter("com.systemui.navbar.action.READY"));
        }
    }

    private boolean hasNavBar(Context context) {
        try {
            // A binder failure counts as having no navigation bar, which makes the switch
            // unavailable.
            return WindowManagerGlobal.getWindowManagerService().hasNavigationBar(context.getDisplayId());
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean checkNavBarEnabled() {
        // Returns false when there is no context. Otherwise it needs a navigation bar on this
        // display and the integer resource equal to NAV_BAR_MODE_GESTURAL.
        return this.context != null && hasNavBar(this.context) && WindowManagerPolicyConstants.NAV_BAR_MODE_GESTURAL == this.context.getResources().getInteger(17694851);
    }

    private void hideNavBar() {
        Settings.Global.putInt(this.context.getContentResolver(), "hide_nav_bar", SettingKeys.HIDE_NAV_BAR.get() ? 1 : 0);
    }

    private void registerOverlayReceiver() {
        IntentFilter intentFilter = new IntentFilter("android.intent.action.OVERLAY_CHANGED");
        intentFilter.addDataScheme("package");
        intentFilter.addDataSchemeSpecificPart("android", PatternMatcher.PATTERN_LITERAL);
        this.context.registerReceiverAsUser(this.receiver, UserHandle.ALL, intentFilter, null, null);
    }

    /**
     * When available, the stored HIDE_NAV_BAR value is written after a 1000 ms delay on the thread
     * that received READY. Otherwise the global setting is set to 1 at once, whatever is stored.
     */
    private void onNavBarReady() {
        if (this.available) {
            new Handler().postDelayed(this::hideNavBar, 1000);
        } else {
            Settings.Global.putInt(this.context.getContentResolver(), "hide_nav_bar", 1);
        }
    }

    @Override
    protected SwitchInfoBuilder buildInfo() {
        return new SwitchInfoBuilder("com.android.settings.category.ia.gestures").setTitleRes(R.string.hide_nav_bar_settings_name).setSummaryRes(R.string.hide_nav_bar_settings_summary).setOrder(50);
    }

    @Override
    protected boolean isChecked() {
        return SettingKeys.HIDE_NAV_BAR.get();
    }

    /**
     * Returns false whenever DeviceModels.isRp4pProject() is true; otherwise it follows the
     * gestural check. The provider registers the controller only when this returns true.
     */
    @Override
    public boolean isAvailable() {
        Log.d("DisplaySecondaryHomeController", "isValidPreferenceController isRP4PProject = " + DeviceModels.isRp4pProject());
        if (DeviceModels.isRp4pProject()) {
            return false;
        }
        return super.isAvailable();
    }

    /**
     * Stores the state and writes it to the global setting as 1 or 0 in the same call, and always
     * reports success.
     */
    @Override
    protected boolean setChecked(boolean checked) {
        SettingKeys.HIDE_NAV_BAR.set(checked);
        Settings.Global.putInt(this.context.getContentResolver(), "hide_nav_bar", checked ? 1 : 0);
        return true;
    }

    /**
     * Drops the reference to the overlay receiver. reload calls this before removing the
     * controller.
     */
    @Override
    public void release() {
        this.receiver = null;
    }
}
