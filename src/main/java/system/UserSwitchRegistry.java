/*
 * A lazily created singleton that holds one ACTION_USER_SWITCHED receiver on the application only
 * while it has at least one listener. It passes each broadcast's user id to every listener in the
 * order they registered.
 */
package system;

import android.app.AppGlobals;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners the new user's id whenever the foreground user changes.
 */
public final class UserSwitchRegistry {
    private static UserSwitchRegistry instance;

    /**
     * Copy-on-write, so onReceive can walk the list while register or unregister changes it,
     * without taking the lock.
     */
    private final List<UserSwitchListener> listeners = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 when the broadcast carries no user handle extra.
            int userId = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, -1);
            for (UserSwitchListener listener : listeners) {
                listener.onUserSwitched(userId);
            }
        }
    };

    public interface UserSwitchListener {
        void onUserSwitched(int userId);
    }

    public static synchronized UserSwitchRegistry getInstance() {
        if (instance == null) {
            instance = new UserSwitchRegistry();
        }
        return instance;
    }

    public synchronized void register(UserSwitchListener listener) {
        // The check comes before the add, so the receiver is registered only when the first
        // listener arrives.
        if (listeners.isEmpty()) {
            AppGlobals.getInitialApplication().registerReceiver(receiver,
                    new IntentFilter(Intent.ACTION_USER_SWITCHED));
        }
        // Adding the same listener twice keeps both entries, and it is then called twice for each
        // switch.
        listeners.add(listener);
    }

    public synchronized void unregister(UserSwitchListener listener) {
        // The receiver is dropped only when a remove took something out and left the list empty,
        // so removing an unknown listener never unregisters it a second time.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            AppGlobals.getInitialApplication().unregisterReceiver(receiver);
        }
    }
}
