package com.ro.settings.trigger.library;

import settings.SettingTrigger;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * Registers itself as a receiver on start and unregisters on stop; the registered flag makes
 * repeated start or stop calls no-ops instead of double registration or an unregister exception.
 * Only senders that may write secure settings, as the system and this app do, reach it.
 */
public abstract class BroadcastTrigger extends BroadcastReceiver implements SettingTrigger {

    protected final Context context;
    private boolean registered = false;

    public BroadcastTrigger(final Context context) {
        this.context = context;
    }

    /**
     * Called on every start, so the filter is rebuilt each time the receiver is registered.
     */
    public abstract IntentFilter createIntentFilter();

    @Override
    public void start() {
        if (!this.registered) {
            this.registered = true;
            this.context.registerReceiver(this, this.createIntentFilter(), Manifest.permission.WRITE_SECURE_SETTINGS, null);
        }
    }

    @Override
    public void stop() {
        if (this.registered) {
            this.registered = false;
            this.context.unregisterReceiver(this);
        }
    }
}
