/*
 * Holds a screen-bright wake lock while keepScreenOn is true and releases it when the setting is
 * false. The single lock is created once in the constructor.
 */
package com.ro.settings.trigger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

import config.SettingKeys;
import settings.SettingObserver;

public class KeepScreenOnTrigger extends SettingObserver {
    private final PowerManager.WakeLock keepScreenOnLock;
    public KeepScreenOnTrigger(Context context) {
        super(context, SettingKeys.keepScreenOn.getKey());

        PowerManager powerManager = context.getSystemService(PowerManager.class);
        keepScreenOnLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "settings:keep_screen_on");
    }

    @SuppressLint("WakelockTimeout")
    @Override
    public void onSettingChanged(){
        try{
            // The isHeld checks make repeated equal values do nothing, so the lock is acquired at
            // most once and one release drops it. Any exception is printed and ignored.
            if(SettingKeys.keepScreenOn.get() && !keepScreenOnLock.isHeld()){
                keepScreenOnLock.acquire();
            }else if(!SettingKeys.keepScreenOn.get() && keepScreenOnLock.isHeld()){
                keepScreenOnLock.release();
            }
        }catch(Exception e){e.printStackTrace();}
    }
}
