package app.ixratro;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.bootlog.BugReportManager;

import com.ro.settings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BugReportBinderTest {
    @Test
    public void packageLogBeforeAnyCaptureSaysThereIsNoLog() {
        Context context = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(BugReportManager.class, "instance", null);

        new BugReportBinder(context).handleCommand("package.log");

        assertEquals(context.getString(R.string.log_is_null), ShadowToast.getTextOfLatestToast());
    }
}
