/*
 * Registers on the volume level key through SettingObserver; each change reads the stored level
 * and passes it, with the saved context, to VolumeUtils.setVolumeLevel.
 */
package com.ro.settings.trigger;

import android.content.Context;

import app.tweaks.VolumeUtils;

import config.SettingKeys;

import settings.SettingObserver;

/**
 * Applies the volume level setting whenever it changes.
 */
public class SettingSyncTrigger extends SettingObserver {

    private final Context context;

    public SettingSyncTrigger(Context context) {
        super(context, SettingKeys.volumeLevel.getKey());
        this.context = context;
    }

    @Override
    public void onSettingChanged() {
        VolumeUtils.setVolumeLevel(SettingKeys.volumeLevel.get(), context);
    }
}
