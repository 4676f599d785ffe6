/*
 * Checks that turning the screen off with power saving on leads to a delayed process clean, and
 * that the started service force-stops running apps other than those in the ignore list and the
 * package of the top task. The main looper delivers the screen-off broadcast. The worker looper is
 * then advanced in virtual time until the service is started. Finally the test runs the service's
 * handler directly against a faked activity manager.
 */
package com.ro.settings.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import config.SettingKeys;
import threading.MainHandler;

@RunWith(RobolectricTestRunner.class)
public class CleanProcessServiceTest {
    /**
     * Builds a running-process entry for one package whose pkgList holds only that package, and
     * installs a matching package in the shadow package manager so that package lookups made for
     * the process succeed.
     */
    private static ActivityManager.RunningAppProcessInfo process(Application app, String packageName, int pid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(packageName, pid, null);
        process.pkgList = new String[]{packageName};
        return process;
    }

    @Test
    public void screenOffWithPowerSavingCleansAfterTheDelaySparingTheIgnoreList() {
        Application app = RuntimeEnvironment.getApplication();
        SettingKeys.POWER_SAVING.set(true);
        // With DELAYED_EXECUTION at 1 the test expects the clean at sixty seconds: nothing has
        // started after 59 s of worker time, and the service starts one second later.
        SettingKeys.DELAYED_EXECUTION.set(1);
        SettingKeys.IGNORE_LIST.set(Set.of("com.example.music"));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The delay elapses on the worker looper rather than the main one, so this looper is
        // advanced on its own after the broadcast has been delivered.
        ShadowLooper worker = shadowOf(MainHandler.getWorker().getLooper());
        worker.idleFor(Duration.ofSeconds(59));
        assertNull(shadowOf(app).peekNextStartedService());
        worker.idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CleanProcessService.class.getName(), started.getComponent().getClassName());

        ShadowActivityManager activityManager = shadowOf(app.getSystemService(ActivityManager.class));
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(process(app, "com.example.game", 101));
        processes.add(process(app, "com.example.music", 102));
        processes.add(process(app, "com.example.browser", 103));
        activityManager.setProcesses(processes);
        // The browser is the top task's package, so it is expected to survive even though it is
        // not in the ignore list.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName("com.example.browser", "com.example.browser.Main");
        activityManager.setTasks(Collections.singletonList(top));

        // Calls onHandleIntent synchronously on the test thread, with the same intent the
        // scheduler started, instead of waiting for the service's own thread.
        Robolectric.buildIntentService(CleanProcessService.class, started).get().onHandleIntent(started);
        assertTrue(activityManager.isPackageForceStopped("com.example.game"));
        assertFalse(activityManager.isPackageForceStopped("com.example.music"));
        assertFalse(activityManager.isPackageForceStopped("com.example.browser"));
    }
}
