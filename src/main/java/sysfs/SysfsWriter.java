package sysfs;

import android.util.Log;
import android.util.Pair;

import java.io.FileWriter;
import java.io.IOException;
import java.util.function.Consumer;

/**
 * Writes values to device nodes (sysfs). A write to a node that is missing or refuses it fails
 * and is logged.
 */
public final class SysfsWriter {
    private static final String TAG = "SysfsWriter";

    /**
     * Writes the value and hands the listener (path, whether the write succeeded).
     */
    public static void write(String path, int value, Consumer<Pair<String, Boolean>> listener) {
        // Always overwrites, never appends.
        boolean ok = write(path, String.valueOf(value), false);
        // The listener may be null; the write still happens.
        if (listener != null) listener.accept(Pair.create(path, ok));
    }

    public static boolean write(String path, int value, boolean append) {
        return write(path, String.valueOf(value), append);
    }

    public static boolean write(String path, String value, boolean append) {
        // Errors that surface when the writer closes are caught here too, so they also return
        // false.
        try (FileWriter writer = new FileWriter(path, append)) {
            writer.write(value);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "write " + value + " to " + path + " failed: " + e.getMessage());
            return false;
        }
    }
}
