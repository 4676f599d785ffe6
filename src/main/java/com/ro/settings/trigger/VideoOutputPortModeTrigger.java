/*
 * Copies keepScreenOnWhenVideoOutput into keepScreenOn, but only while a DisplayPort or HDMI
 * output is reported connected. With neither connected, a change to the setting is not applied
 * here.
 */
package com.ro.settings.trigger;

import android.content.Context;

import config.SettingKeys;
import com.ro.settings.utils.VideoOutputPortStatusMonitor;
import settings.SettingObserver;

public class VideoOutputPortModeTrigger extends SettingObserver {

    public VideoOutputPortModeTrigger(Context context) {
        super(context, SettingKeys.keepScreenOnWhenVideoOutput.getKey());
    }

    @Override
    public void onSettingChanged() {
        if(VideoOutputPortStatusMonitor.getInstance().isDisplayPortConnected() || VideoOutputPortStatusMonitor.getInstance().isHdmiConnected()){
            SettingKeys.keepScreenOn.set(SettingKeys.keepScreenOnWhenVideoOutput.get());
        }
    }

}
