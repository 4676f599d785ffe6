/*
 * Lets the user pick controller style 0, 1 or 2 through a StyleController dialog. The current
 * index is derived from two boolean settings. A selection writes controllerStyle together with
 * both flags, so the three settings stay consistent and getStyleIndex reads the choice back.
 * setControllerStyle is a static, synchronized form of the same write for callers outside the
 * dialog. The row is hidden on variant L devices.
 */
package com.ro.settings.preference.input;

import style.StyleController;
import stylepicker.StyleControllerImpl;

import android.content.Context;
import android.util.AttributeSet;

import app.tweaks.DeviceModels;

import config.SettingKeys;

import com.ro.settings.R;
import com.ro.settings.preference.base.BasePreference;

public class ControllerStylePreference extends BasePreference {
    private final StyleController styleController;

    public ControllerStylePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        styleController = new StyleControllerImpl();
        setTitle(R.string.controller_style_title);
        setVisible(!DeviceModels.isVariantL());
    }

    private int getStyleIndex() {
        // styleTwoEnabled takes priority over styleZeroEnabled, and with both false the style is
        // 1. E.g. zero=true, two=false gives 0; both true gives 2.
        return SettingKeys.styleTwoEnabled.get() ? 2 : (SettingKeys.styleZeroEnabled.get() ? 0 : 1);
    }

    private void onStyleSelected(Integer styleIndex) {
        applyStyle(styleIndex);
    }

    /**
     * Any index other than 0, 1 or 2 falls through the switch and leaves all three settings
     * unchanged.
     */
    public static synchronized void setControllerStyle(int styleIndex) {
        switch(styleIndex) {
            case 0:
                SettingKeys.controllerStyle.set(0);
                SettingKeys.styleZeroEnabled.set(true);
                SettingKeys.styleTwoEnabled.set(false);
                break;
            case 1:
                SettingKeys.controllerStyle.set(1);
                SettingKeys.styleZeroEnabled.set(false);
                SettingKeys.styleTwoEnabled.set(false);
                break;
            case 2:
                SettingKeys.controllerStyle.set(2);
                SettingKeys.styleTwoEnabled.set(true);
                SettingKeys.styleZeroEnabled.set(false);
                break;
        }

    }


    /**
     * Index 2 sets styleTwoEnabled and clears styleZeroEnabled, and index 0 does the reverse, so
     * getStyleIndex later returns the same index that was stored here.
     */
    private void applyStyle(int styleIndex) {
        switch(styleIndex) {
            case 0:
                SettingKeys.controllerStyle.set(0);
                SettingKeys.styleZeroEnabled.set(true);
                SettingKeys.styleTwoEnabled.set(false);
                break;
            case 1:
                SettingKeys.controllerStyle.set(1);
                SettingKeys.styleZeroEnabled.set(false);
                SettingKeys.styleTwoEnabled.set(false);
                break;
            case 2:
                SettingKeys.controllerStyle.set(2);
                SettingKeys.styleTwoEnabled.set(true);
                SettingKeys.styleZeroEnabled.set(false);
                break;
        }
    }

    @Override
    protected void onClick() {
        super.onClick();

        // The dialog opens with the current index preselected. Its callback receives the chosen
        // index and stores it through onStyleSelected and applyStyle.
        styleController.show(getContext(), getStyleIndex(), styleIndex -> onStyleSelected(styleIndex));
    }
}
