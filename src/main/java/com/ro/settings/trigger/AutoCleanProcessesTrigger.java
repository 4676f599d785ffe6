package com.ro.settings.trigger;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ro.settings.service.CleanProcessService;
import com.ro.settings.trigger.library.BroadcastTrigger;

import config.SettingKeys;
import threading.MainHandler;

/**
 * With power saving on, cleans up the background apps once the screen has been off for the
 * delayed-execution time (in minutes); turning the screen on before that cancels it.
 */
public class AutoCleanProcessesTrigger extends BroadcastTrigger {
    /**
     * A single instance, so that removeCallbacks finds the pending run.
     */
    private final Runnable cleanTask = () -> context.startService(new Intent(context, CleanProcessService.class));

    public AutoCleanProcessesTrigger(Context context) {
        super(context);
    }

    @Override
    public IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every screen event first drops a pending clean. So screen-on cancels it, and only the
        // latest screen-off counts.
        MainHandler.getWorker().removeCallbacks(cleanTask);
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && SettingKeys.POWER_SAVING.get()) {
            // Minutes to milliseconds: 5 gives 300,000 ms, and 0 cleans at once. The long factor
            // keeps the product from overflowing int.
            MainHandler.getWorker().postDelayed(cleanTask, SettingKeys.DELAYED_EXECUTION.get() * 60_000L);
        }
    }
}
