package com.ro.settings.trigger;

import android.content.Context;

import config.SettingKeys;
import com.ro.settings.utils.VideoOutputPortStatusMonitor;
import settings.SettingObserver;

/**
 * While an HDMI or DisplayPort output is connected, copies the video output port setting into the
 * rotation lock setting.
 */
public class VideoOutputPortTrigger extends SettingObserver {

    public VideoOutputPortTrigger(Context context) {
        super(context, SettingKeys.VIDEO_OUTPUT_PORT.getKey());
    }

    @Override
    public void onSettingChanged() {
        if(VideoOutputPortStatusMonitor.getInstance().isDisplayPortConnected() || VideoOutputPortStatusMonitor.getInstance().isHdmiConnected()){
            SettingKeys.DISPLAY_ROTATION_LOCK.set(SettingKeys.VIDEO_OUTPUT_PORT.get());
        }
    }

}
