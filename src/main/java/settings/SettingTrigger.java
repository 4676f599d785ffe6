/*
 * Start and stop contract for triggers; broadcasts are ignored by default.
 */
package settings;

import android.content.Context;
import android.content.Intent;

public interface SettingTrigger {
    void start();

    void stop();

    default void onReceive(Context context, Intent intent) {
    }
}
