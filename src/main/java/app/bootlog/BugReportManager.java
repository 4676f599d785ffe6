/*
 * Collects device diagnostics into a timestamped directory on external storage, driven by two
 * numeric commands. The constructor builds the list of paths to copy: fixed system and kernel
 * paths plus an OTA package path, a boot-info file and the factory app's data directory. "5555"
 * creates the log directory, mirrors each present path's parent inside it, and starts a thread
 * that runs asset script commands and a background logcat. "1024" needs that directory: it writes
 * a copy-and-dump script and runs it together with any saved boot-time directories. When that
 * finishes, firmware info is written, directories are deleted, logging properties are reset and
 * the singleton is dropped.
 */
package app.bootlog;

import app.tweaks.ServiceBridge;
import app.tweaks.ToastUtils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AppGlobals;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Pair;

import androidx.preference.PreferenceManager;

import app.assetcopy.AssetInstallTask;

import com.ro.settings.R;
import com.ro.settings.application.BootCompleteInfoProp;

import logprops.LogProperties;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

@SuppressLint({"ParcelCreator"})
public class BugReportManager {
    // Created on first use and set back to null in onLogCollectionFinished, so the next
    // getInstance runs the constructor again and rebuilds pathsToCopy.
    private static BugReportManager instance;
    private LogCaptureThread logThread;
    // Null or empty means no capture is running. createLogDir sets it and onLogCollectionFinished
    // clears it, and both commands check it first.
    private String logDir;
    // When the listener is also a Context, it serves as the Context for the collection task. It is
    // notified at most once and then cleared.
    private LogCompleteListener listener;
    public static final Pair<String, String> ZIP_PASSWORD_PAIR = Pair.create("persist.sys.upzip.log.password", "<zip-password>");
    private List<String> pathsToCopy = new ArrayList<>();
    private String[] mainLogPaths = {"/data/anr", "/data/tombstones", "/cache/recovery", "/data/user_de/0/com.android.shell/files/bugreports", "/system/build.prop", "/vendor/build.prop", "/vendor/odm/etc/build.prop", "/data/vendor/audio/audio.cal", "/data/devices/rsinput", "/sys/fs/pstore", "/data/misc/update_engine", "/data/misc/update_engine_log", "/data/debuglogger", "/data/debuglogger", "/data/data/com.elrotec.factorytest/factorytestlogger"};
    private String[] kernelLogPaths = {"/proc/kallsyms", "/proc/meminfo", "/proc/version", "/proc/vmallocinfo", "/proc/vmstat", "/proc/zoneinfo", "/proc/interrupts", "/proc/loadavg", "/proc/timer_list", "/proc/timer_stats", "/proc/uptime", "/proc/stat", "/proc/swaps"};
    // Each entry has one %s, which writeLogcatScript fills with logDir so the output lands inside
    // the capture directory.
    private String[] logCommands = {"dmesg > %s/kernel.log", "cat /sys/kernel/debug/binder/transactions > %s/transactions.txt", "cat /sys/kernel/debug/binder/state > %s/state.txt", "getprop > %s/getprop.txt", "dumpsys wifi > %s/wifidump.log"};

    public interface LogCompleteListener {
        void onComplete();
    }

    public void setCompleteListener(LogCompleteListener listener) {
        this.listener = listener;
    }

    public static BugReportManager getInstance() {
        if (instance == null) {
            synchronized (BugReportManager.class) {
                if (instance == null) {
                    instance = new BugReportManager();
                }
            }
        }
        return instance;
    }

    // The fixed lists go in first, then the lookups. Each lookup adds at most one path, and adds
    // nothing when it finds nothing.
    private BugReportManager() {
        this.pathsToCopy.addAll(Arrays.asList(this.mainLogPaths));
        this.pathsToCopy.addAll(Arrays.asList(this.kernelLogPaths));
        addOtaLogPath();
        addBootCompletePath();
        addAppDataPath();
    }

    private void addOtaLogPath() {
        // run() executes findOtaPackage on the calling thread, so get() returns at once. An
        // exception from the lookup arrives as an ExecutionException, is printed, and no path is
        // added.
        FutureTask<String> future = new FutureTask<>(() -> findOtaPackage());
        try {
            future.run();
            String packageName = future.get();
            if (!TextUtils.isEmpty(packageName)) {
                // "fota" is checked first because such names also end in "ota". Those packages
                // contribute one cache file in external storage, and any other OTA package
                // contributes its whole data directory.
                if (packageName.endsWith("fota")) {
                    this.pathsToCopy.add(String.format("/storage/emulated/0/Android/data/%s/cache/iport_log.txt", packageName));
                } else {
                    this.pathsToCopy.add(String.format("/data/data/%s", packageName));
                }
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    // Returns the first system-update activity whose package name ends with "ota", in query order,
    // or null if none matches.
    private static String findOtaPackage() throws Exception {
        Context context = AppGlobals.getInitialApplication();
        List<ResolveInfo> info = context.getPackageManager().queryIntentActivities(new Intent("android.settings.SYSTEM_UPDATE_SETTINGS"), 0);
        for (int i = 0; i < info.size(); i++) {
            ResolveInfo resolveInfo = info.get(i);
            if (resolveInfo.activityInfo.packageName.endsWith("ota")) {
                return resolveInfo.activityInfo.packageName;
            }
        }
        return null;
    }

    private void addBootCompletePath() {
        BootCompleteInfoProp bootCompleteInfoProp = new BootCompleteInfoProp();
        File infoFile = bootCompleteInfoProp.findBootInfoFile(AppGlobals.getInitialApplication());
        if (infoFile != null) {
            this.pathsToCopy.add(infoFile.getAbsolutePath());
        }
    }

    // Only the first activity that handles the factory-app action is used.
    private void addAppDataPath() {
        Context context = AppGlobals.getInitialApplication();
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(new Intent(context.getString(R.string.launch_factory_app_action)), 0);
        if (!infos.isEmpty()) {
            this.pathsToCopy.add(infos.get(0).activityInfo.applicationInfo.dataDir);
        }
    }

    public void requestBugReport() throws RemoteException {
        // Clears the shell's bugreports directory, which is also in mainLogPaths, so a later copy
        // picks up only the report requested here.
        ServiceBridge.callServiceSimple(String.format("rm -rf %s/*", "/data/user_de/0/com.android.shell/files/bugreports"));
        ActivityManager.getService().requestFullBugReport();
    }

    // Returns the stored boot-log directory set as a new HashSet, so callers can change it without
    // touching the stored value. A missing key gives an empty set. Passing true also replaces the
    // stored set with an empty one.
    private Pair<SharedPreferences, Set<String>> getPrefsAndLogs(boolean... clearAfter) {
        Context context = AppGlobals.getInitialApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> logs = prefs.getStringSet("boot_start_log", null);
        if (logs != null) {
            if (clearAfter.length > 0 && clearAfter[0]) {
                prefs.edit().putStringSet("boot_start_log", Collections.EMPTY_SET).apply();
            }
        } else {
            logs = new HashSet<>();
        }
        return Pair.create(prefs, new HashSet<>(logs));
    }

    private void collectFirmwareInfo() {
        writeFirmwareVersion();
    }

    public void onCommand(String cmd) {
        runCommand(cmd, false);
    }

    public void runCommand(String cmd, boolean saveLog) {
        char commandIndex;
        // Matches on hashCode and then confirms with equals. Any other string leaves commandIndex
        // at 65535, and the method does nothing.
        switch (cmd.hashCode()) {
            case 1507489:
                if (cmd.equals("1024")) {
                    commandIndex = 0;
                    break;
                }
                commandIndex = 65535;
                break;
            case 1631552:
                if (cmd.equals("5555")) {
                    commandIndex = 1;
                    break;
                }
                commandIndex = 65535;
                break;
            default:
                commandIndex = 65535;
                break;
        }
        if (commandIndex == 0) {
            // Collection only works after a "5555" start has set logDir. Otherwise a toast is
            // shown.
            if (!TextUtils.isEmpty(this.logDir)) {
                try {
                    File logShellFile = writeLogcatScript();
                    Context context = this.listener instanceof Context ? (Context) this.listener : AppGlobals.getInitialApplication();
                    // Reading with clear=true empties the stored list, so each saved boot
                    // directory is handed to one collection only.
                    Set<String> logDirs = getPrefsAndLogs(true).second;
                    // The task runs the generated script. onTaskDone writes the firmware file, and
                    // onPostExecute finishes the session with the same logDirs set. If the script
                    // cannot be written or opened, the exception is printed and logDir stays set.
                    AssetInstallTask logExecuteTask = new AssetInstallTask(context, new FileInputStream(logShellFile), this::onTaskDone) {
                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            BugReportManager.this.onLogCollectionFinished(logDirs);
                        }
                    };
                    logExecuteTask.execute(true, this.logDir, logDirs);
                    return;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                ToastUtils.showResource(R.string.log_is_null);
                return;
            }
        }
        // A second "5555" while a capture is active is ignored. saveLog decides whether the new
        // directory is also saved for later collection.
        if (commandIndex == 1 && TextUtils.isEmpty(this.logDir)) {
            createLogDir(saveLog);
            this.logThread = new LogCaptureThread();
            this.logThread.start();
            ToastUtils.showResource(R.string.start_capturing_log);
        }
    }

    // logThread is set only by a "5555" start. Clearing the paths means later scripts copy nothing
    // until the instance is rebuilt.
    public void stopCapture() {
        if (this.logThread != null) {
            this.logThread.interrupt();
        }
        this.pathsToCopy.clear();
    }

    // The folder argument is not used. Only the firmware info is written into logDir.
    private void onTaskDone(Object folder) {
        collectFirmwareInfo();
    }

    private void onLogCollectionFinished(Set<String> finishedLogs) {
        ToastUtils.showResource(R.string.collecting_log_toast);
        // Deletion is on unless the property is set false. It removes the current logDir and every
        // saved boot directory after the script has copied them.
        if (SystemProperties.getBoolean("isDeleteLogDir", true)) {
            finishedLogs.add(this.logDir);
            finishedLogs.stream().forEach(dir -> deleteLogPath(dir));
        }
        this.logDir = null;
        if (this.listener != null) {
            this.listener.onComplete();
            this.listener = null;
        }
        // Dropping the singleton also restores pathsToCopy for the next session, which matters
        // after stopCapture emptied it.
        instance = null;
        SystemProperties.set("persist.boot.start.obtain.log", String.valueOf(false));
        setLogProperties(false);
    }

    // Writes "true" or "false" to every property named in LogProperties.propertyNames. The capture
    // thread enables them and the end of collection disables them.
    private void setLogProperties(boolean isEnable) {
        for (String propName : LogProperties.propertyNames) {
            SystemProperties.set(propName, String.valueOf(isEnable));
        }
    }

    private static void deleteLogPath(String dir) {
        ServiceBridge.callServiceSimple("rm -rf " + dir);
    }

    private void createLogDir(boolean updateBootLog) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        // The name is "log_" plus the yyyyMMdd_HHmmss time, under the external storage root.
        this.logDir = Environment.getExternalStorageDirectory().getPath() + File.separator + String.format("log_%1$s", format.format(System.currentTimeMillis()));
        File targetDir = new File(this.logDir);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        if (updateBootLog) {
            saveLogDirToPrefs();
        }
        // For each present path, the path's parent is created under the log directory so a later
        // "cp -rf" has a destination parent. For example, /proc/meminfo gives targetDir/proc,
        // because File(parent, child) joins an absolute child under the parent.
        for (String path : this.pathsToCopy) {
            // 7340032 is 0x700000, so all three flags are requested, but only the present bit is
            // used here.
            int pathType = getPathFlags(path, 7340032);
            if ((4194304 & pathType) != 0) {
                File dir = new File(path);
                File parent = dir.getParentFile();
                if (parent != null) {
                    path = parent.getPath();
                }
                File newFileDir = new File(targetDir, path);
                if (!newFileDir.exists()) {
                    newFileDir.mkdirs();
                }
            }
        }
    }

    /**
     * Returns which of the requested flags apply to the path (0x100000 file, 0x200000 directory,
     * 0x400000 present), falling back to "ls -l" for paths this process cannot see.
     */
    private int getPathFlags(String path, int flagBits) {
        File file = new File(path);
        boolean exists = file.exists();
        boolean isFile = false;
        boolean isDir = false;
        int visible = 0;
        // Java's own checks come first. If any requested flag matches, the result is returned
        // without running a shell command.
        if (exists) {
            if ((flagBits & 1048576) != 0 && file.isFile()) {
                visible = 1048576;
            }
            if ((flagBits & 2097152) != 0 && file.isDirectory()) {
                visible |= 2097152;
            }
            if ((flagBits & 4194304) != 0) {
                visible |= 4194304;
            }
            if (visible != 0) {
                return visible;
            }
        }
        // Here visible is still 0. The "ls -l" output covers paths that File cannot see from this
        // process, and empty output returns 0.
        String line = ServiceBridge.callService(String.format("ls -l %s", path), true);
        if (TextUtils.isEmpty(line)) {
            return visible;
        }
        // A file's listing starts with "-". A directory lists its contents, starting with "total "
        // (for an empty directory, "total 0"). A symlink line starts with "l" and matches neither,
        // so it counts as not present.
        if (line.startsWith("-")) {
            isFile = true;
        }
        if (line.startsWith("d") || line.startsWith("total ")) {
            isDir = true;
        }
        if ((flagBits & 1048576) != 0 && isFile) {
            visible |= 1048576;
        }
        if ((flagBits & 2097152) != 0 && isDir) {
            visible |= 2097152;
        }
        if ((flagBits & 4194304) != 0 && (isFile || isDir)) {
            return visible | 4194304;
        }
        return visible;
    }

    // Each present path becomes "cp -rf path logDir/path". For /data/anr the destination is
    // logDir//data/anr, and the extra slash is harmless. The dump commands follow after all
    // copies.
    private File writeLogcatScript() throws IOException {
        File scriptFile = new File(this.logDir, "logcat.sh");
        FileOutputStream fos = new FileOutputStream(scriptFile);
        DataOutputStream dos = new DataOutputStream(fos);
        if (!scriptFile.exists()) {
            scriptFile.createNewFile();
        }
        for (String path : this.pathsToCopy) {
            if ((getPathFlags(path, 4194304) & 4194304) != 0) {
                dos.writeBytes(String.format("cp -rf %1$s  %2$s/%3$s  \n", path, this.logDir, path));
            }
        }
        for (String command : this.logCommands) {
            dos.writeBytes(String.format(command, this.logDir) + " \n ");
        }
        dos.close();
        return scriptFile;
    }

    // Adds the current logDir to the persisted set, so a later "1024" collects it and then deletes
    // it.
    public void saveLogDirToPrefs() {
        Pair<SharedPreferences, Set<String>> prefs = getPrefsAndLogs();
        prefs.second.add(this.logDir);
        prefs.first.edit().putStringSet("boot_start_log", prefs.second).apply();
    }

    // Appends to FirmwareVersionInfo.txt through shell echo and cat. Each section is added only
    // when its source file exists, and the product line only when the property is non-empty.
    private void writeFirmwareVersion() {
        String productName = SystemProperties.get("persist.sys.product");
        String outputPath = String.format("%1$s/%2$s", this.logDir, "FirmwareVersionInfo.txt");
        if (new File("/sys/devices/soc0/images").exists()) {
            ServiceBridge.callServiceSimple("echo  ADSP - XBL :  >> " + outputPath);
            ServiceBridge.callServiceSimple(String.format("cat %1$s >> %2$s", "/sys/devices/soc0/images", outputPath));
        }
        if (new File("/sys/class/sn3112l/led/version").exists()) {
            ServiceBridge.callServiceSimple("echo  FPGA : >> " + outputPath);
            ServiceBridge.callServiceSimple(String.format("cat %1$s >> %2$s", "/sys/class/sn3112l/led/version", outputPath));
        }
        if (!TextUtils.isEmpty(productName)) {
            ServiceBridge.callServiceSimple(String.format("echo  product : %1$s >> %2$s", productName, outputPath));
        }
    }

    // Each line of start_wifi_log.sh is a format string filled with the log directory. The
    // commands are started through a shell without waiting.
    private class LogCaptureThread extends Thread {
        /**
         * Logging properties are enabled before any script command starts. Empty formatted lines
         * are skipped. An IOException from opening the asset or from exec stops the remaining
         * steps, including the background logcat.
         */
        @Override
        public void run() {
            super.run();
            try {
                BugReportManager.this.setLogProperties(true);
                Context context = AppGlobals.getInitialApplication();
                InputStream scriptInputStream = context.getAssets().open("start_wifi_log.sh");
                ArrayList<String> commands = AssetInstallTask.readLines(scriptInputStream);
                for (int i = 0; i != commands.size(); i++) {
                    String command = String.format(commands.get(i), BugReportManager.this.logDir);
                    if (!TextUtils.isEmpty(command)) {
                        Runtime.getRuntime().exec(new String[]{"sh", "-c", command});
                    }
                }
                BugReportManager.this.writeSystemTimeFile(new File(BugReportManager.this.logDir, "SystemTime.txt"));
                // nohup with & keeps logcat running after this shell exits. It writes
                // logcat_main.log, rotating at 4096 KB (-r) and keeping 4 rotated files (-n).
                Runtime.getRuntime().exec(new String[]{"sh", "-c", String.format("nohup /system/bin/logcat -b all -f %1$s/logcat_main.log -K -n 4 -v time -r4096 & ", BugReportManager.this.logDir)});
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Writes each clock as its raw value and as a formatted date. currentNetworkTimeMillis is
    // called by reflection, and if it throws, lines already written stay in the file because
    // closing the writer flushes them.
    private void writeSystemTimeFile(File file) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd G 'at' HH:mm:ss z");
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
                writer.write("\t--------System.java-------\t\n");
                writer.write(formatTimeLine(format, "currentTimeMillis", System.currentTimeMillis()));
                writer.write(formatTimeLine(format, "nanoTime", System.nanoTime(), true));
                writer.write("\t--------SystemClock.java-------\t\n");
                writer.write(formatTimeLine(format, "uptimeMillis", SystemClock.uptimeMillis()));
                writer.write(formatTimeLine(format, "currentThreadTimeMillis", SystemClock.currentThreadTimeMillis()));
                writer.write(formatTimeLine(format, "elapsedRealtime", SystemClock.elapsedRealtime()));
                writer.write(formatTimeLine(format, "elapsedRealtimeNanos", SystemClock.elapsedRealtimeNanos(), true));
                writer.write(formatTimeLine(format, "currentTimeMicro", SystemClock.currentTimeMicro(), false, true));
                writer.write(formatTimeLine(format, "currentNetworkTimeMillis", (long) SystemClock.class.getDeclaredMethod("currentNetworkTimeMillis").invoke(null)));
                writer.flush();
            }
        } catch (IOException | RuntimeException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    // Optional flags pick the divisor: first true means nanoseconds (÷1,000,000), second true
    // means microseconds (÷1,000). For example, elapsedRealtimeNanos 5,000,000,000 becomes 5,000
    // ms, which is formatted as a date 5 seconds after the epoch. The raw value is printed
    // unchanged.
    private String formatTimeLine(SimpleDateFormat format, String itemName, long value, boolean... nanoOrMicro) {
        long divisor;
        boolean computeNano = nanoOrMicro.length > 0 && nanoOrMicro[0];
        boolean computeMicro = nanoOrMicro.length > 1 && nanoOrMicro[1];
        if (computeNano) {
            divisor = 1000000;
        } else if (computeMicro) {
            divisor = 1000;
        } else {
            divisor = 1;
        }
        return String.format("%s: \t\t\t %d \t\t\t %s \n", itemName, value, format.format(value / divisor));
    }
}
