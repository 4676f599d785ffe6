/*
 * Sends the external control manager a shell command with no arguments and null streams, then
 * checks that the single worker thread still runs a job posted after it.
 */
package app.ixratro;

import static org.junit.Assert.assertTrue;

import android.os.ResultReceiver;

import com.ro.settings.external.ExternalControlManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import threading.MainHandler;

@RunWith(RobolectricTestRunner.class)
public class BugReportBinderTest {
    @Test
    public void aShellCommandWithNoArgumentDoesNothingAndTheWorkerGoesOn() throws Exception {
        ExternalControlManager.getInstance().onShellCommand(null, null, null, new String[0], null,
                new ResultReceiver(null));

        CountDownLatch laterJob = new CountDownLatch(1);
        // The worker runs its posts in order on one thread, so this job runs only if the command's
        // work did not block it; await returns false after five seconds.
        MainHandler.getWorker().post(laterJob::countDown);
        assertTrue(laterJob.await(5, TimeUnit.SECONDS));
    }
}
