package app.assetcopy;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.tweaks.ServiceBridge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import zip.ZipCompressor;

/**
 * Runs a script through the root service, one command a line, each line a format string filled
 * with a folder; then hands the folder to the callback and packs it, with the other folders given,
 * into "<folder>.zip". Execute with (Boolean root, String folder, Set<String> other folders).
 */
public class AssetInstallTask extends AsyncTask<Object, Void, Void> {
    public interface Callback {
        void onDone(Object folder);
    }

    private final InputStream script;
    private final Callback callback;

    // The context and the flags are not read.
    public AssetInstallTask(Context context, InputStream script, Callback callback, boolean... flags) {
        this.script = script;
        this.callback = callback;
    }

    // Reads every line, empty ones included, and closes the stream.
    public static ArrayList<String> readLines(InputStream in) throws IOException {
        ArrayList<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Void doInBackground(Object... params) {
        boolean root = (Boolean) params[0];
        String folder = (String) params[1];
        try {
            for (String line : readLines(script)) {
                // Each line is a format string filled with the folder, so %s stands for it and a
                // literal percent sign must be written %%. Lines left empty after trimming are
                // skipped.
                String command = String.format(line, folder).trim();
                if (!TextUtils.isEmpty(command)) {
                    ServiceBridge.callService(command, root);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs even when the script could not be read, on the background thread.
        callback.onDone(folder);
        // The caller's set is copied, so adding the folder does not change it. A null third
        // parameter throws here.
        Set<String> folders = new HashSet<>((Set<String>) params[2]);
        folders.add(folder);
        ZipCompressor.zipFiles(folders, folder + ".zip", null);
        return null;
    }
}
