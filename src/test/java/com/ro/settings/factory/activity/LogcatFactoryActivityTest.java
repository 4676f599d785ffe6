/*
 * Robolectric tests that drive LogcatFactoryActivity's buttons: the boot-time log toggle and its
 * reboot prompt, starting a capture, recording a bug report, and collecting the capture into a
 * zip. setUp gives each test a fresh BugReportManager and runs paused AsyncTasks inline, so work
 * started by a click has finished by the time the main looper is idled. startCapture reads the
 * manager's private logThread and logDir fields by name, and the collect test uses that folder to
 * find the zip written beside it.
 */
package com.ro.settings.factory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.widget.Button;

import app.bootlog.BugReportManager;
import app.tweaks.Commands;

import com.ro.settings.R;

import logprops.LogProperties;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogcatFactoryActivityTest {
    private LogcatFactoryActivity activity;

    @Before
    public void setUp() {
        // Clearing the static instance field makes BugReportManager.getInstance build a new
        // manager, so a capture started in an earlier test leaves no state behind for this one.
        ReflectionHelpers.setStaticField(BugReportManager.class, "instance", null);
        // Running AsyncTask bodies on the calling thread means any task a click starts has
        // completed before the looper idle that follows it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(LogcatFactoryActivity.class).setup().get();
    }

    /**
     * Clicks, then drains the main looper so any toast, dialog or handler message posted by the
     * click is in place for the assertions; the button is returned so callers can check its
     * selected state or text.
     */
    private Button click(int id) {
        Button button = activity.findViewById(id);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return button;
    }

    /** Starts a capture and waits until its thread has started every command; gives its folder. */
    private File startCapture() throws InterruptedException {
        click(R.id.btn_submit_log);
        ((Thread) ReflectionHelpers.getField(BugReportManager.getInstance(), "logThread")).join(10000);
        // This folder path is the one the collect test expects to find zipped as the same path
        // plus ".zip" and removed with rm -rf.
        return new File((String) ReflectionHelpers.getField(BugReportManager.getInstance(), "logDir"));
    }

    @Test
    public void buttonsSendTheirCommandsAndBootLoggingOffersTheReboot() throws Exception {
        // Turning boot logging on marks the button selected, writes "true" to the persist property
        // and then shows the dialog whose title is checked next.
        assertTrue(click(R.id.obtain_log).isSelected());
        assertEquals("true", SystemProperties.get("persist.boot.start.obtain.log"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.factory_obtain_log_requires_a_reboot),
                shadowOf(dialog).getTitle().toString());
        // Rebooting before any capture has started.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        startCapture();
        assertEquals(activity.getString(R.string.start_capturing_log), ShadowToast.getTextOfLatestToast());
        Button bugReport = click(R.id.bugreport);
        assertTrue(bugReport.getText().toString().startsWith(activity.getString(R.string.factory_panel_menu_bug_report_recording)));
        // While the bug report is recording, the send-command button is disabled, so collecting
        // can only start once the report has finished, as the next test does.
        assertFalse(activity.findViewById(R.id.btn_send_command).isEnabled());
    }

    @Test
    public void collectingAfterTheBugReportFinishedPacksTheCaptureAndClosesTheScreen() throws Exception {
        File dir = startCapture();
        Button bugReport = click(R.id.bugreport);
        // The finished broadcast is delivered on the main looper, so the idle below is needed
        // before the button's label is back to its plain text.
        activity.sendBroadcast(new Intent("com.android.internal.intent.action.BUGREPORT_FINISHED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.factory_panel_menu_bug_report), bugReport.getText().toString());

        click(R.id.btn_send_command);
        assertEquals(activity.getString(R.string.collecting_log_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        List<String> entries = new ArrayList<>();
        // getFileHeaders returns an untyped list, hence the cast; entry names carry the folder
        // name as prefix because the folder itself is what gets zipped.
        for (Object header : new ZipFile(dir + ".zip").getFileHeaders()) {
            entries.add(((FileHeader) header).getFileName());
        }
        assertTrue(entries.toString(), entries.contains(dir.getName() + "/SystemTime.txt"));
        assertTrue(entries.contains(dir.getName() + "/logcat.sh"));
        // Commands.sent holds the shell commands issued so far; the capture folder is deleted once
        // it has been packed.
        assertTrue(Commands.sent().contains("rm -rf " + dir));
        // Collecting sets every property in LogProperties.propertyNames back to "false".
        for (String name : LogProperties.propertyNames) {
            assertEquals("false", SystemProperties.get(name));
        }
    }
}
