/*
 * Finds the foreground app and stops background user apps. Foreground lookups first use
 * ForegroundWatcher's top activity, then fall back to ActivityManager's top task, or to the latest
 * ACTIVITY_RESUMED usage event from the past month. The lookups through
 * getForegroundPackageOrRecord, getForegroundComponent and getDefaultInputMethodPackage catch
 * exceptions and return null. killBackgroundApps force-stops non-system packages other than this
 * process and an exclude set, and returns how many stops it issued.
 */
package app.tweaks;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import monitor.ForegroundWatcher;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

public class ProcessUtils {
    public static int killBackgroundApps(Context context, Set<String> exclude) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int ownPid = android.os.Process.myPid();
        int kills = 0;
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            // Only the first package of each process is checked and stopped; other packages
            // sharing that process are not looked at.
            String packageName = process.pkgList[0];
            // This process is always spared. isUserApp returns false when its lookup fails, so
            // packages it cannot resolve are spared too.
            boolean shouldKill = process.pid != ownPid && isUserApp(context, process) && !exclude.contains(packageName);
            if (shouldKill) {
                // Counts processes, not packages: a package running in two processes adds 2.
                kills++;
                am.forceStopPackage(packageName);
            }
            Log.i("CleanProcess", packageName + (shouldKill ? " killed" : " skipped") + ".");
        }
        return kills;
    }

    public static String getLastUsedPackage(Context context) {
        ComponentName name = ForegroundWatcher.getInstance().getTopActivity();
        if (name != null) return name.getPackageName();
        Calendar calendar = Calendar.getInstance();
        long endTime = calendar.getTimeInMillis();
        // The usage query covers the month before now.
        calendar.add(Calendar.MONTH, -1);
        long beginTime = calendar.getTimeInMillis();
        UsageEvents usageEvents = ((UsageStatsManager) context.getSystemService(
                Context.USAGE_STATS_SERVICE)).queryEvents(beginTime, endTime);
        UsageEvents.Event event = new UsageEvents.Event();
        String lastPackage = null;
        // Each match overwrites lastPackage, so the last ACTIVITY_RESUMED event in iteration order
        // is returned, or null if there is none.
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                lastPackage = event.getPackageName();
            }
        }
        return lastPackage;
    }

    public static String getDefaultInputMethodPackage(Context context) {
        try {
            String name = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            // The setting holds "package/component", so the part before "/" is the package; a null
            // setting throws here and gives null.
            return name.split("/")[0];
        } catch (Exception ignored) {
        }
        return null;
    }

    public static String getForegroundPackage(Context context) {
        return getForegroundPackageOrRecord(context, false);
    }

    public static String getForegroundPackageOrRecord(Context context, boolean record) {
        try {
            ComponentName name = ForegroundWatcher.getInstance().getTopActivity();
            if (name != null) return name.getPackageName();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
            // All three variant checks return false in DeviceModels, so this usage-event branch is
            // not taken.
            if (DeviceModels.isVariantP() || DeviceModels.isVariantO() || DeviceModels.isVariantU()) {
                return getLastUsedPackage(context);
            }
            if (info.isEmpty()) {
                return null;
            }
            String foreground = info.get(0).topActivity.getPackageName();
            if (record) {
                // In record mode this runs dumpsys as root through ServiceBridge. The property
                // becomes "true" when the foreground package is missing from the output and
                // "false" otherwise. Empty output, which is also what ServiceBridge returns on
                // failure, leaves the property unchanged.
                String top = ServiceBridge.callService("dumpsys activity |grep topR", true);
                if (!TextUtils.isEmpty(top)) {
                    SystemProperties.set("sys.curr.pkg.error.onTaskStackChanged",
                            String.valueOf(!top.contains(foreground)));
                }
            }
            return foreground;
        } catch (Exception ignored) {
        }
        return null;
    }

    public static ComponentName getForegroundComponent(Context context) {
        try {
            ComponentName name = ForegroundWatcher.getInstance().getTopActivity();
            if (name != null) return name;
            List<ActivityManager.RunningTaskInfo> info = ((ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE)).getRunningTasks(1);
            if (info.isEmpty()) {
                return null;
            }
            return info.get(0).topActivity;
        } catch (Exception ignored) {
        }
        return null;
    }

    public static boolean isCurrentUser() {
        // False when this app runs as a user other than the current foreground user.
        int userId = UserHandle.getUserId(android.os.Process.myUid());
        int user = ActivityManager.getCurrentUser();
        return userId == user;
    }

    private static boolean isUserApp(Context context, ActivityManager.RunningAppProcessInfo info) {
        int mask = ApplicationInfo.FLAG_SYSTEM;
        PackageManager pm = context.getPackageManager();
        try {
            // True only when FLAG_SYSTEM is clear, so updated system apps, which keep FLAG_SYSTEM,
            // still count as system apps.
            return (pm.getPackageInfo(info.pkgList[0], PackageManager.GET_INSTRUMENTATION)
                    .applicationInfo.flags & mask) != mask;
        } catch (Exception e) {
            // Any lookup failure counts as a system app, so killBackgroundApps leaves that package
            // alone.
            return false;
        }
    }
}
