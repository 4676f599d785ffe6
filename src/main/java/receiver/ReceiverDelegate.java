package receiver;

import android.content.Context;
import android.content.Intent;

/**
 * Handles a broadcast that a registered receiver passes on.
 */
public interface ReceiverDelegate {
    /**
     * The intent is the broadcast as received; check its action before acting.
     */
    void onReceive(Context context, Intent intent);
}
