/*
 * Tests the script runner end to end. A plain Activity hosts RunScriptPreference, and clicking the
 * preference starts RunScriptActivity from that host. The test builds that activity from the
 * captured intent, types a script and presses run. ServiceBridge's static serviceBinder is
 * replaced with an in-process Binder that answers every transaction with fixed bytes, so the text
 * shown must come from that reply. tearDown sets the field back to null so later tests don't get
 * the fake binder.
 */
package com.ro.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.TextView;

import app.tweaks.ServiceBridge;

import com.ro.settings.R;
import com.ro.settings.preference.advanced.RunScriptPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import threading.MainHandler;

@RunWith(RobolectricTestRunner.class)
public class RunScriptActivityTest {
    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(ServiceBridge.class, "serviceBinder", null);
    }

    private static Activity run(String script) {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        new RunScriptPreference(screen, null).performClick();
        // The intent the preference started is read back from the host's shadow, so
        // RunScriptActivity starts with exactly what the preference produced.
        Activity runScript = Robolectric.buildActivity(RunScriptActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ((EditText) runScript.findViewById(R.id.script)).setText(script);
        runScript.findViewById(R.id.button_run).performClick();
        // The worker looper is idled first so the run happens, and the main looper is idled after
        // it so work handed back to the main thread updates the output view.
        shadowOf(MainHandler.getWorker().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        return runScript;
    }

    @Test
    public void runsTheScriptAsRootAndShowsItsOutput() {
        // The device's root service, answering with what the script printed.
        ReflectionHelpers.setStaticField(ServiceBridge.class, "serviceBinder", new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Every transaction gets this byte array as its reply, whatever its code.
                reply.writeByteArray("hello\n".getBytes());
                return true;
            }
        });
        Activity screen = run("echo hello");

        // The bridge logs each send under this tag, and the match proves code 0 went out carrying
        // the script text and a trailing 1.
        assertTrue(ShadowLog.getLogsForTag("PServiceBridgeV2").stream()
                .anyMatch(item -> item.msg.equals("Send code=0, data=[echo hello, 1]")));
        assertEquals("hello\n", ((TextView) screen.findViewById(R.id.output)).getText().toString());
    }
}
