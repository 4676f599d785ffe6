package app.bootlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemProperties;


import com.ro.settings.receiver.BugReportFinishedReceiver;

import logprops.LogProperties;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BugReportManagerTest {
    private static int fullBugReports;

    /** Counts the full bug reports that reach the activity manager. */
    @Implements(ActivityManager.class)
    public static class ShadowBugReportActivityManager extends ShadowActivityManager {
        @Implementation
        protected static IActivityManager getService() {
            return ReflectionHelpers.createDelegatingProxy(IActivityManager.class, new Object() {
                public void requestFullBugReport() {
                    fullBugReports++;
                }
            });
        }
    }

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(BugReportManager.class, "instance", null);
        fullBugReports = 0;
    }

    /** Starts a capture and waits until its thread has started every command. */
    static File startCapture(BugReportManager manager) throws InterruptedException {
        manager.onCommand("5555");
        ((Thread) ReflectionHelpers.getField(manager, "logThread")).join(10000);
        return new File((String) ReflectionHelpers.getField(manager, "logDir"));
    }

    private static boolean appears(File file) throws InterruptedException {
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(50);
        }
        return file.exists();
    }

    private static boolean sent(String command) {
        return ShadowLog.getLogsForTag("PServiceBridgeV2").stream()
                .anyMatch(item -> item.msg.equals("Send code=0, data=[" + command + "]"));
    }

    @Test
    public void startMakesTheLogFolderSetsThePropertiesAndRunsTheScriptInIt() throws Exception {
        BugReportManager manager = BugReportManager.getInstance();
        File dir = startCapture(manager);
        manager.stopCapture();

        assertEquals(Environment.getExternalStorageDirectory(), dir.getParentFile());
        assertTrue(dir.getName().matches("log_\\d{8}_\\d{6}"));
        for (String name : LogProperties.propertyNames) {
            assertEquals("true", SystemProperties.get(name));
        }
        assertTrue(appears(new File(dir, "wifi_logcat.log")));
        assertTrue(appears(new File(dir, "wifi_kernel.log")));
        assertTrue(new File(dir, "SystemTime.txt").length() > 0);
    }

    @Test
    public void collectPacksTheCaptureIntoAZipThenRemovesTheFolder() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BugReportManager manager = BugReportManager.getInstance();
        File dir = startCapture(manager);
        int[] completed = {0};
        manager.setCompleteListener(() -> completed[0]++);

        manager.onCommand("1024");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, completed[0]);
        assertTrue(sent("dmesg > " + dir + "/kernel.log, 1"));
        List<String> entries = new ArrayList<>();
        for (Object header : new ZipFile(dir + ".zip").getFileHeaders()) {
            entries.add(((FileHeader) header).getFileName());
        }
        assertTrue(entries.toString(), entries.contains(dir.getName() + "/SystemTime.txt"));
        assertTrue(entries.contains(dir.getName() + "/logcat.sh"));
        assertTrue(sent("rm -rf " + dir + ", 0"));
        for (String name : LogProperties.propertyNames) {
            assertEquals("false", SystemProperties.get(name));
        }
        // The folder is closed: a second collection finds nothing to collect.
        manager.onCommand("1024");
        assertEquals(1, completed[0]);
    }

    @Test
    @Config(shadows = ShadowBugReportActivityManager.class)
    public void fullBugReportReachesTheActivityManagerAndItsPathComesOnce() throws Exception {
        BugReportManager.getInstance().requestBugReport();
        assertEquals(1, fullBugReports);

        Context context = RuntimeEnvironment.getApplication();
        List<String> paths = new ArrayList<>();
        new BugReportFinishedReceiver(context,
                intent -> paths.add(intent.getStringExtra("android.intent.extra.BUGREPORT")));
        Intent finished = new Intent("com.android.internal.intent.action.BUGREPORT_FINISHED")
                .putExtra("android.intent.extra.BUGREPORT", "/bugreports/report.zip");
        for (int i = 0; i < 2; i++) {
            context.sendBroadcast(finished);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("/bugreports/report.zip"), paths);
    }
}
