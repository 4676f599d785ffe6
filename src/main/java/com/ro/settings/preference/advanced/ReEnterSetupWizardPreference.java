/*
 * After the user confirms a reboot warning, re-enables the setup wizard package and reboots the
 * device. The package name comes from PackageHelper, or from the setup_wizard_pkg string when that
 * returns null.
 */
package com.ro.settings.preference.advanced;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.util.AttributeSet;

import app.tweaks.PackageHelper;

import com.ro.settings.R;
import com.ro.settings.preference.base.BasePreference;

public class ReEnterSetupWizardPreference extends BasePreference {

    public ReEnterSetupWizardPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setTitle(R.string.setup_wizard_reenter_title);
    }

    private void onConfirmReenter(final DialogInterface dialog, final int which) {
        reenterSetupWizard();
    }

    private void reenterSetupWizard() {
        Context context = getContext();
        String pkgName = PackageHelper.getSetupWizardPackage(context);
        if (pkgName == null) {
            pkgName = context.getString(R.string.setup_wizard_pkg);
        }
        // Flags 0 means DONT_KILL_APP is not set. Changing another package's enabled state needs
        // the CHANGE_COMPONENT_ENABLED_STATE permission.
        context.getPackageManager().setApplicationEnabledSetting(
            pkgName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        // reboot(null) passes no reason and needs the REBOOT permission; on success the device
        // restarts, so nothing later in this path runs.
        context.getSystemService(PowerManager.class).reboot(null);
    }

    @Override protected void onClick() {
        super.onClick();
        new AlertDialog.Builder(getContext())
            .setTitle(R.string.setup_wizard_reenter_title)
            .setMessage(R.string.reboot_warning)
            .setPositiveButton(
                android.R.string.ok,
                (dialog, which) -> onConfirmReenter(dialog, which)
            )
            .setNegativeButton(android.R.string.cancel, null)
            .create()
            .show();
    }
}
