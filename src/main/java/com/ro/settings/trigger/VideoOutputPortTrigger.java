/*
 * Copies forceLandscapeWhenOutputVideo into forceLandscape, the setting DisplayRotationTrigger
 * observes, but only while a DisplayPort or HDMI output is reported connected. Otherwise the
 * change does nothing here.
 */
package com.ro.settings.trigger;

import android.content.Context;

import config.SettingKeys;
import com.ro.settings.utils.VideoOutputPortStatusMonitor;
import settings.SettingObserver;

public class VideoOutputPortTrigger extends SettingObserver {

    public VideoOutputPortTrigger(Context context) {
        super(context, SettingKeys.forceLandscapeWhenOutputVideo.getKey());
    }

    @Override
    public void onSettingChanged() {
        if(VideoOutputPortStatusMonitor.getInstance().isDisplayPortConnected() || VideoOutputPortStatusMonitor.getInstance().isHdmiConnected()){
            SettingKeys.forceLandscape.set(SettingKeys.forceLandscapeWhenOutputVideo.get());
        }
    }

}
