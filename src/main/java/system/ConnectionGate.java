package system;

import android.content.Context;
import android.provider.Settings;

/**
 * The device opens to the user once setup has provisioned it; before that, no prompts are shown.
 */
public final class ConnectionGate {
    public static boolean isOpen(Context context) {
        // A missing setting reads as 0, so the gate stays closed until setup writes it.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) != 0;
    }
}
