/*
 * Themed switch that mirrors the forceLandscapeWhenOutputVideo setting: the constructor and
 * refreshState read it, and toggling writes it.
 */
package com.ro.settings.preference.connecttv;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.ro.settings.R;
import com.ro.settings.preference.base.BaseSwitchPreference;

import config.SettingKeys;

public class ForceLandscapeWhenOutputVideoPreference extends BaseSwitchPreference {

    public ForceLandscapeWhenOutputVideoPreference(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setKey(SettingKeys.forceLandscapeWhenOutputVideo.getKey());
        refreshState();
    }

    public void refreshState() {
        setTitle(R.string.force_landscape_when_output_video_title);
        setChecked(SettingKeys.forceLandscapeWhenOutputVideo.get());
    }

    @Override
    protected boolean persistBoolean(boolean newValue) {
        SettingKeys.forceLandscapeWhenOutputVideo.set(newValue);
        // Returning true without calling super sends the value only to the setting, never to
        // shared preferences.
        return true;
    }
}
