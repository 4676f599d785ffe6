/*
 * Pushes PROCESS_LIMIT to the activity manager service as the process limit each time the setting
 * changes. A RemoteException from the binder call is printed and otherwise ignored.
 */
package com.ro.settings.trigger;

import android.app.ActivityManager;
import android.content.Context;
import android.os.RemoteException;

import config.SettingKeys;
import settings.SettingObserver;

public class ProcessLimitTrigger extends SettingObserver {

    public ProcessLimitTrigger(Context context) {
        super(context, SettingKeys.PROCESS_LIMIT.getKey());
    }

    @Override
    public void onSettingChanged() {
        try {
            ActivityManager.getService().setProcessLimit(SettingKeys.PROCESS_LIMIT.get());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
