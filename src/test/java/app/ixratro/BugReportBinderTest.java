package app.ixratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.ResultReceiver;

import app.bootlog.BugReportManager;

import com.ro.settings.R;
import com.ro.settings.external.ExternalControlManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import threading.MainHandler;

@RunWith(RobolectricTestRunner.class)
public class BugReportBinderTest {
    @Test
    public void packageLogBeforeAnyCaptureSaysThereIsNoLog() {
        Context context = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(BugReportManager.class, "instance", null);

        new BugReportBinder(context).handleCommand("package.log");

        assertEquals(context.getString(R.string.log_is_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShellCommandWithNoArgumentDoesNothingAndTheWorkerGoesOn() throws Exception {
        ExternalControlManager.getInstance().onShellCommand(null, null, null, new String[0], null,
                new ResultReceiver(null));

        CountDownLatch laterJob = new CountDownLatch(1);
        MainHandler.getWorker().post(laterJob::countDown);
        assertTrue(laterJob.await(5, TimeUnit.SECONDS));
    }
}
