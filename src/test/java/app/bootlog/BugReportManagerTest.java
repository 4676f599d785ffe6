/*
 * Checks the bug report manager's two paths: a log capture that makes a timestamped folder under
 * external storage, sets every log property to true and fills the folder with log files, and a
 * full bug report that goes to the activity manager and whose finished broadcast is passed on
 * once. Private fields are set and read by reflection, so the singleton and the capture thread can
 * be reached without accessors.
 */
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BugReportManagerTest {
    /**
     * Static because the shadow's proxy is static; setUp zeroes it before each test.
     */
    private static int fullBugReports;

    /** Counts the full bug reports that reach the activity manager. */
    @Implements(ActivityManager.class)
    public static class ShadowBugReportActivityManager extends ShadowActivityManager {
        @Implementation
        protected static IActivityManager getService() {
            // The proxy forwards calls on IActivityManager to the same-named methods of this
            // anonymous object, so a full bug report request only bumps the counter.
            return ReflectionHelpers.createDelegatingProxy(IActivityManager.class, new Object() {
                public void requestFullBugReport() {
                    fullBugReports++;
                }
            });
        }
    }

    @Before
    public void setUp() {
        // Drops the singleton so getInstance builds a fresh manager for each test, not one left
        // over from an earlier capture.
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
        // Polls up to 100 times at 50 ms, about five seconds, because a log file may appear only
        // after the capture thread has joined.
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(50);
        }
        return file.exists();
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
        // Read at once rather than through appears, so the time file must already have content
        // once the thread has joined.
        assertTrue(new File(dir, "SystemTime.txt").length() > 0);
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
        // The same broadcast goes out twice, each handled by idling the main looper; the one-entry
        // list then shows that the receiver passes on a path it has already seen only once.
        for (int i = 0; i < 2; i++) {
            context.sendBroadcast(finished);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("/bugreports/report.zip"), paths);
    }
}
