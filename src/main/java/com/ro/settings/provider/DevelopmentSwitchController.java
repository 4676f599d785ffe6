/*
 * Exposes the development settings entry as a switch backed by a string system property.
 * setChecked writes "true" or "false", and isChecked parses it, giving false when the property is
 * unset.
 */
package com.ro.settings.provider;

import android.os.SystemProperties;

import com.ro.settings.R;

public class DevelopmentSwitchController extends SwitchController {
    public DevelopmentSwitchController(String authority) {
        super(authority);
    }

    @Override
    protected SwitchInfoBuilder buildInfo() {
        return new SwitchInfoBuilder("com.android.settings.category.ia.development").setTitleRes(R.string.development_settings_title).setSummaryRes(R.string.development_settings_summary).setOrder(100);
    }

    /**
     * Always returns true, so the provider never reports set_checked_error for this switch.
     */
    @Override
    protected boolean setChecked(boolean checked) {
        SystemProperties.set("sys.is.display.factory.setting", String.valueOf(checked));
        return true;
    }

    @Override
    protected boolean isChecked() {
        return SystemProperties.getBoolean("sys.is.display.factory.setting", false);
    }
}
