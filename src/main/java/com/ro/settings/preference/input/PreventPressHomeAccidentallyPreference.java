/*
 * A switch preference for SettingKeys.preventPressHome. initState loads the stored value into the
 * switch, and persistBoolean writes each toggle straight back to that setting. The row is hidden
 * when DisplayUtils reports the feature unsupported, or on variants M, V, T, R or L.
 */
package com.ro.settings.preference.input;

import android.content.Context;
import android.util.AttributeSet;

import app.tweaks.DeviceModels;

import config.SettingKeys;

import com.ro.settings.R;
import com.ro.settings.preference.base.BaseSwitchPreference;

import display.DisplayUtils;

public class PreventPressHomeAccidentallyPreference extends BaseSwitchPreference {

    public PreventPressHomeAccidentallyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisible(!(DisplayUtils.isPreventHomeUnsupported() || DeviceModels.isVariantM() ||DeviceModels.isVariantV() || DeviceModels.isVariantT() || DeviceModels.isVariantR() || DeviceModels.isVariantL()));
        initState();
    }

    public void initState(){
        setTitle(R.string.prevent_press_home_button_accidentally);
        setSummary(R.string.prevent_press_home_button_accidentally_summary);
        setChecked(SettingKeys.preventPressHome.get());
    }
    /**
     * Returns true without calling super, so the value is kept only in preventPressHome.
     */
    @Override
    protected boolean persistBoolean(boolean isSwitchChecked) {
        SettingKeys.preventPressHome.set(isSwitchChecked);
        return true;
    }
}
