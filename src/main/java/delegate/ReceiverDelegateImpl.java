package delegate;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import receiver.ReceiverDelegate;

/**
 * Writes each broadcast it is handed to the log.
 */
public class ReceiverDelegateImpl implements ReceiverDelegate {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the action is logged, not the extras or the data.
        Log.i("ReceiverDelegate", "Received " + intent.getAction());
    }
}
