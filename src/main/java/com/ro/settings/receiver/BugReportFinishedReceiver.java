/*
 * Registers itself for the bug report finished broadcast as soon as it is constructed, passes the
 * intent it receives to the callback, and then unregisters.
 */
package com.ro.settings.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.function.Consumer;

public class BugReportFinishedReceiver extends BroadcastReceiver {

    private Consumer<Intent> callback;

    public BugReportFinishedReceiver(Context context, Consumer<Intent> callback) {
        this.callback = callback;

        IntentFilter filter = new IntentFilter("com.android.internal.intent.action.BUGREPORT_FINISHED");
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The callback runs before unregistering, so each instance delivers at most one result.
        callback.accept(intent);
        context.unregisterReceiver(this);
    }
}
