/*
 * Keeps a properties file of boot records: a running boot count, the device serial, the previous
 * and current boot-complete times, and the current and previous build display ids. scheduleSync
 * stores the context and posts syncBootInfo to MainHandler. The sync looks for the directory under
 * /mnt/vendor that holds an entry named joys, and copies any record there into the external cache
 * directory through cp and chmod command strings passed to ServiceBridge. It then updates each
 * property with the handler map, writes the result to a temp file and copies that back over the
 * vendor record, or over the cache record when no vendor directory was found. findBootInfoFile and
 * the sync share bootInfoPaths, which the recursive searchFiles fills, so each of them resets it
 * before searching.
 */
package com.ro.settings.application;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.tweaks.ServiceBridge;

import threading.MainHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

/**
 * 记录系统引导完成信息
 * <br/>保存路径由下述顺序决定：
 *      <br/>１，/mnt/vendor/{含有名为joys的条目的目录}/BootCompleteInfo
 *      <br/>２，Context#getExternalCacheDir()/BootCompleteInfo
 */
public class BootCompleteInfoProp {

    /**
     * Maps a property key to a function from its stored value to its new value; the anonymous
     * HashMap subclass fills the map in its instance initializer. LastBuildDisplayId has no entry
     * because syncBootInfo sets it directly, and the TotalCount function reads the context field
     * when it runs, not when the map is built.
     */
    private final Map<String, Function<String, String>> propertyHandlers = new HashMap<String, Function<String, String>>() {
        // The pattern puts a literal T, with spaces around it, between date and time, and ends
        // with milliseconds and an ISO offset such as +08:00.
        SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd 'T' HH:mm:ss.SSSXXX", Locale.CHINA);
        {
            // The first write seeds the count from Settings.Global.BOOT_COUNT (default 1). Later
            // writes add one to the stored value, for example "41" becomes "42". A non-numeric
            // stored value throws NumberFormatException, which ends this sync without a write.
            put(PROP_NAME.TOTAL_COUNT.KEY, origin ->
                    String.valueOf(TextUtils.isEmpty(origin) ?
                            Settings.Global.getInt(context.getContentResolver(), Settings.Global.BOOT_COUNT, 1)
                            : Integer.parseInt(origin) + 1));
            // Build.getSerial throws SecurityException when the app lacks the phone-state
            // permission it requires; the catch in syncBootInfo then ends the sync without writing
            // anything.
            put(PROP_NAME.DEVICE_SN.KEY, origin -> Build.getSerial());
            // It is given the stored CurrBootCompleteTime, so the previous sync's time becomes the
            // last time; on a first sync with no stored time it falls back to now.
            put(PROP_NAME.LAST_BOOT_COMPLETE_TIME.KEY, origin -> (TextUtils.isEmpty(origin) ? (SDF.format(System.currentTimeMillis())) : origin));
            put(PROP_NAME.CURR_BOOT_COMPLETE_TIME.KEY, origin -> SDF.format(System.currentTimeMillis()));
            put(PROP_NAME.CURR_BUILD_DISPLAY_ID.KEY, origin -> Build.DISPLAY);
        }
    };

    /**
     * KEY is the string written as the property name in the file.
     */
    enum PROP_NAME {
        TOTAL_COUNT("TotalCount"),
        DEVICE_SN("DeviceSN"),
        LAST_BOOT_COMPLETE_TIME("LastBootCompleteTime"),
        CURR_BOOT_COMPLETE_TIME("CurrBootCompleteTime"),

        LAST_BUILD_DISPLAY_ID("LastBuildDisplayId"),
        CURR_BUILD_DISPLAY_ID("CurrBuildDisplayId");

        public String KEY;

        PROP_NAME(String KEY) {
            this.KEY = KEY;
        }
    }

    private Context context;
    private List<String> bootInfoPaths;

    private void syncBootInfo(Context context) {
        bootInfoPaths = new ArrayList<>();
        // Only the first match is used, and matches are added in listFiles order, which the
        // platform does not sort.
        searchFiles(new File("/mnt/vendor"), "joys");

        File vendorBootFile = null, cacheBootFile, tempBootFile;

        try {
            if (!bootInfoPaths.isEmpty()) {
                // The record sits in the directory that contains the joys entry, beside it rather
                // than inside it.
                vendorBootFile = new File(bootInfoPaths.get(0), "BootCompleteInfo");
            }

            cacheBootFile = new File(context.getExternalCacheDir(), "BootCompleteInfo");
            tempBootFile = new File(context.getExternalCacheDir(), "BootCompleteInfo_Temp");

            if (vendorBootFile != null && vendorBootFile.exists()) {
                // The vendor record is copied into the cache directory through ServiceBridge and
                // made mode 666, so the plain file streams below can open it and this app can
                // later delete it.
                ServiceBridge.callServiceSimple(String.format("cp -rf %s %s", vendorBootFile.getAbsolutePath(), cacheBootFile.getAbsolutePath()));
                ServiceBridge.callServiceSimple(String.format("chmod 666 %s", cacheBootFile.getAbsolutePath()));
            }

            // An empty file loads as no properties, which the handlers treat as a first boot: the
            // count is seeded and both times become now.
            if (!cacheBootFile.exists()) {
                cacheBootFile.createNewFile();
            }
            if (!tempBootFile.exists()) {
                tempBootFile.createNewFile();
            }

            // The old record is read from the cache copy and the new one is written to a separate
            // temp file, so the record stays whole until store has finished.
            try (FileInputStream fis = new FileInputStream(cacheBootFile);
                 FileOutputStream fos = new FileOutputStream(tempBootFile)) {
                final Properties properties = new Properties();
                properties.load(fis);
                properties.setProperty(PROP_NAME.TOTAL_COUNT.KEY, propertyHandlers.get(PROP_NAME.TOTAL_COUNT.KEY).apply(properties.getProperty(PROP_NAME.TOTAL_COUNT.KEY)));
                properties.setProperty(PROP_NAME.DEVICE_SN.KEY, propertyHandlers.get(PROP_NAME.DEVICE_SN.KEY).apply(null));

                // This must run before the next line, because it reads CurrBootCompleteTime while
                // that still holds the previous sync's value.
                properties.setProperty(PROP_NAME.LAST_BOOT_COMPLETE_TIME.KEY, propertyHandlers.get(PROP_NAME.LAST_BOOT_COMPLETE_TIME.KEY).apply(properties.getProperty(PROP_NAME.CURR_BOOT_COMPLETE_TIME.KEY)));
                properties.setProperty(PROP_NAME.CURR_BOOT_COMPLETE_TIME.KEY, propertyHandlers.get(PROP_NAME.CURR_BOOT_COMPLETE_TIME.KEY).apply(null));

                // The old display id is captured before the handler overwrites CurrBuildDisplayId.
                final String lastBuildDisplayId = properties.getProperty(PROP_NAME.CURR_BUILD_DISPLAY_ID.KEY);
                properties.setProperty(PROP_NAME.CURR_BUILD_DISPLAY_ID.KEY, propertyHandlers.get(PROP_NAME.CURR_BUILD_DISPLAY_ID.KEY).apply(properties.getProperty(PROP_NAME.CURR_BUILD_DISPLAY_ID.KEY)));
                // For example, stored "A" with Build.DISPLAY now "B" sets LastBuildDisplayId to
                // "A"; when the id is unchanged or missing, any earlier LastBuildDisplayId is
                // kept.
                if (!TextUtils.isEmpty(lastBuildDisplayId) && !lastBuildDisplayId.equals(properties.getProperty(PROP_NAME.CURR_BUILD_DISPLAY_ID.KEY))) {
                    properties.setProperty(PROP_NAME.LAST_BUILD_DISPLAY_ID.KEY, lastBuildDisplayId);
                }

                properties.store(fos, null);
                ServiceBridge.callServiceSimple(String.format("cp -rf %s %s", tempBootFile.getAbsolutePath(), (vendorBootFile != null ? vendorBootFile : cacheBootFile).getAbsolutePath()));
                // With a vendor record, the cache file is only a working copy and is removed;
                // without one, the cache file is the record and stays.
                if (vendorBootFile != null) cacheBootFile.delete();
                tempBootFile.delete();
            }
        } catch (IOException | RuntimeException e) {
            // Any I/O or runtime failure is only logged, with no retry, and the temp file may be
            // left behind.
            e.printStackTrace();
        }
    }

    /**
     * Walks dir recursively by using the listFiles filter as a visitor: each entry named matcher
     * adds its parent directory's path to bootInfoPaths, and every other subdirectory is searched
     * in turn. Callers read bootInfoPaths; the returned array holds only direct matches in dir,
     * and it is null when dir is null or cannot be listed.
     */
    private File[] searchFiles(File dir, String matcher) {
        if (dir == null) return null;
        return dir.listFiles((file, name) -> {
            // Here file is the directory being listed, and name is an entry inside it.
            final File destFile = new File(file, name);
            if (name.equals(matcher)) {
                bootInfoPaths.add(file.getPath());
                return true;
            } else if (destFile.isDirectory()) {
                searchFiles(destFile, matcher);
            }
            return false;
        });
    }

    /**
     * Returns the BootCompleteInfo file in the first vendor directory that holds one, searches the
     * external cache directory only when the vendor tree has none, and returns null when both come
     * up empty.
     */
    public File findBootInfoFile(Context context) {
        bootInfoPaths = new ArrayList<>();
        searchFiles(new File("/mnt/vendor"), "BootCompleteInfo");
        if (bootInfoPaths.isEmpty() && context != null) {
            searchFiles(context.getExternalCacheDir(), "BootCompleteInfo");
        }
        return !bootInfoPaths.isEmpty() ? new File(bootInfoPaths.get(0), "BootCompleteInfo") : null;
    }

    public void scheduleSync(Context context) {
        // The context must be stored before the posted sync runs, since the TotalCount handler
        // reads this field rather than the parameter.
        this.context = context;
        MainHandler.execute(() -> syncBootInfo(context));
    }
}
