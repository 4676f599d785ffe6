package system;

import java.io.File;

/**
 * The platform variant whose haptics run through the QTI driver; its other platform paths (the
 * secondary displays' rotation, the screenshot API) go with it.
 */
public final class HapticsVariant {
    public static boolean isEnabled() {
        // Checked on each call; the result is not cached.
        return new File("/sys/class/qti-haptics").exists();
    }
}
