package app.keylayout;

import java.io.File;

/**
 * The folders that the key layout code makes under /data/devices. A test notes whether /data was
 * there and, if not, removes again the empty folders it made.
 */
public final class KeyLayoutDirs {
    /**
     * Deepest first: delete() removes only empty folders, so each child has to go before its
     * parent.
     */
    private static final String[] DIRS = {"/data/devices/keylayout", "/data/devices/keylayout_back", "/data/devices", "/data"};
    private final boolean existed = new File("/data").exists();

    public void removeIfMade() {
        if (!existed) {
            for (String dir : DIRS) {
                new File(dir).delete();
            }
        }
    }
}
