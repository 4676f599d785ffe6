package hook;

import android.app.Activity;

/**
 * A screen calls track when it comes to the front; the default records nothing.
 */
public interface ActivityHook {
    /**
     * Empty by default, so a hook records only what it overrides.
     */
    default void track(Activity activity) {
    }
}
