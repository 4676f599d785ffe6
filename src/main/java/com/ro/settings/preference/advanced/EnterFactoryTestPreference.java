/*
 * A row, hidden on variant L, that asks for confirmation and then launches the app whose package
 * name comes from the factory_pkg string resource. PackageHelper builds the launch intent. Any
 * exception while building or starting it is caught and dropped, so in that case the tap does
 * nothing visible.
 */
package com.ro.settings.preference.advanced;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;

import app.tweaks.DeviceModels;
import app.tweaks.PackageHelper;

import com.ro.settings.R;
import com.ro.settings.preference.base.BasePreference;

public class EnterFactoryTestPreference extends BasePreference {

    public EnterFactoryTestPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setTitle(R.string.factory_test_title);
        setVisible(!DeviceModels.isVariantL());
    }

    private void launchFactoryTest() {
        try {
            final Context context = getContext();
            final Intent launch = PackageHelper.buildLaunchIntent(context,
                context.getString(R.string.factory_pkg));
            context.startActivity(launch);
        } catch (Exception e) { /* Ignored */ }
    }

    private void onConfirmFactoryTest(DialogInterface dialog, int which) {
        launchFactoryTest();
    }

    @Override protected void onClick() {
        super.onClick();
        // Only the OK button reaches launchFactoryTest; Cancel or dismissing the dialog has no
        // effect.
        new AlertDialog.Builder(getContext())
            .setTitle(R.string.factory_test_title)
            .setMessage(getContext().getString(R.string.factory_test_confirm_message))
            .setPositiveButton(
                android.R.string.ok,
                (dialog, which) -> onConfirmFactoryTest(dialog,
                    which)
            )
            .setNegativeButton(android.R.string.cancel, null)
            .create()
            .show();
    }
}
