/*
 * Registers one non-exported receiver for both port status actions and keeps a static port index
 * that getCurrentPort reads.
 */
package port;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Follows the video output ports and keeps the one that connected last: 0 HDMI, 1 DisplayPort.
 */
public final class PortInitializer {
    private static final String DISPLAY_PORT_STATUS_CHANGED = "com.ro.action.DISPLAY_PORT_STATUS_CHANGED";
    /**
     * Stays 0 before init and before any connect broadcast, so until then it reads as HDMI.
     */
    private static int currentPort = 0;

    public static void init(Context context) {
        IntentFilter filter = new IntentFilter("com.ro.action.HDMI_STATUS_CHANGED");
        filter.addAction(DISPLAY_PORT_STATUS_CHANGED);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Disconnects are ignored, so unplugging leaves the last connected port in place.
                if (intent.getBooleanExtra("is_connected", false)) {
                    // The only other action in the filter is the HDMI one, and it maps to 0.
                    currentPort = DISPLAY_PORT_STATUS_CHANGED.equals(intent.getAction()) ? 1 : 0;
                }
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static int getCurrentPort() {
        return currentPort;
    }
}
