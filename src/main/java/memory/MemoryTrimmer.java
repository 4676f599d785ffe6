package memory;

import android.app.AppGlobals;

import com.bumptech.glide.Glide;

/**
 * Frees the app's memory caches (the app icons Glide holds) when the system asks for memory.
 */
public final class MemoryTrimmer {
    private static final MemoryTrimmer instance = new MemoryTrimmer();

    public static MemoryTrimmer getInstance() {
        return instance;
    }

    public void trim() {
        // Clears only Glide's memory cache, not its disk cache; Glide requires this on the main
        // thread.
        Glide.get(AppGlobals.getInitialApplication()).clearMemory();
    }
}
