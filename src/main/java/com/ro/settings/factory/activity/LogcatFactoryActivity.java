/*
 * A factory screen that starts a full bug report, toggles log capture from boot, and sends the
 * command strings 1024 or 5555 to BugReportManager. While a report runs, the bug report button
 * stays selected and send-command stays disabled. A one-second tick redraws a row of dots measured
 * from the start time held in the button's tag. The callback given to BugReportFinishedReceiver
 * undoes these changes. BugReportManager's onComplete unregisters the receiver if it is still set
 * and closes the screen. The boot-log toggle writes a persistent system property and offers a
 * reboot when it switches on.
 */
package com.ro.settings.factory.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.android.internal.statusbar.IStatusBarService;
import com.ro.settings.R;
import com.ro.settings.receiver.BugReportFinishedReceiver;

import hook.ActivityHook;

import app.bootlog.BugReportManager;

public class LogcatFactoryActivity extends AppCompatActivity implements BugReportManager.LogCompleteListener, ActivityHook {
    private Button btnSubmitLog;
    private Button btnSendCommand;
    private Button bugReportButton;
    private BroadcastReceiver bugReportReceiver;
    private Button obtainLogButton;

    /**
     * One shared instance, so removeCallbacks in onBugReportFinished finds the same Runnable that
     * postDelayed queued.
     */
    private Runnable refreshTask = this::onRefreshTick;

    private void updateProgressText() {
        // The first tick records the start time, and the tag stays until the finish callback
        // clears it, so later ticks measure from that moment.
        if (bugReportButton.getTag() == null) {
            bugReportButton.setTag(System.currentTimeMillis());
        }
        // Example: 23 seconds after the start gives 23 % 7 = 2, so the text ends with " . .". The
        // row grows to six dots and then empties every seven seconds.
        int elapsedSeconds = (int) ((System.currentTimeMillis() - ((Long) bugReportButton.getTag())) / 1000);
        String dots = "";
        for (int i = 0; i < elapsedSeconds % 7; i++) {
            dots += " .";
        }
        bugReportButton.setText(getText(R.string.factory_panel_menu_bug_report_recording) + dots);
        // Reposts itself every second, and only onBugReportFinished breaks the chain.
        bugReportButton.postDelayed(refreshTask, 1000);
    }

    private void bindViews() {
        btnSubmitLog = findViewById(R.id.btn_submit_log);
        btnSendCommand = findViewById(R.id.btn_send_command);
        obtainLogButton = findViewById(R.id.obtain_log);
        bugReportButton = findViewById(R.id.bugreport);
        bugReportButton.setOnClickListener(this::onClick);
        btnSubmitLog.setOnClickListener(this::onClick);
        btnSendCommand.setOnClickListener(this::onClick);
        obtainLogButton.setOnClickListener(this::onClick);
    }

    private void onRefreshTick() {
        updateProgressText();
    }

    /**
     * Static because it uses no activity state. It stops capture first, waits 100 ms, then calls
     * reboot on the status bar service.
     */
    private static void onRebootConfirmed(DialogInterface dialog, int which) {
        BugReportManager.getInstance().stopCapture();
        try {
            SystemClock.sleep(100);
            IBinder binder = ServiceManager.checkService(Context.STATUS_BAR_SERVICE);
            IStatusBarService bar = IStatusBarService.Stub.asInterface(binder);
            bar.reboot(false);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    private void onBugReportFinished(Intent intent) {
        // Either extra may be null, since both are only logged.
        String bugreportPath = intent.getStringExtra("android.intent.extra.BUGREPORT");
        String screenshotPath = intent.getStringExtra("android.intent.extra.SCREENSHOT");
        String action = intent.getAction();
        Log.d("LogcatFactoryActivity", "onReceive: action = " + action + ",,bugreportFilePath = " + bugreportPath + ",,screenshotFilePath = " + screenshotPath);
        // The receiver has unregistered itself.
        bugReportReceiver = null;
        btnSendCommand.setEnabled(true);
        bugReportButton.removeCallbacks(refreshTask);
        bugReportButton.setSelected(false);
        // Clearing the tag lets the next report's first tick record a new start time.
        bugReportButton.setTag(null);
        bugReportButton.setText(R.string.factory_panel_menu_bug_report);
    }

    private void updateObtainLogState() {
        // Defaults to false when the property is unset. The button's selected state mirrors it,
        // and onClick reads that state to choose the next value.
        boolean state = SystemProperties.getBoolean("persist.boot.start.obtain.log", false);
        Drawable crossedIndicator = state ? getDrawable(R.mipmap.factory_progress_intderminate_crossed) : null;
        obtainLogButton.setCompoundDrawablesWithIntrinsicBounds(null, null, crossedIndicator, null);
        obtainLogButton.setSelected(state);
    }

    private void onClick(View view) {
        if (view == bugReportButton) {
            // A selected button means a report is already running, so repeated taps are ignored.
            if (view.isSelected()) {
                return;
            }
            btnSendCommand.setEnabled(false);
            bugReportButton.setSelected(true);
            try {
                BugReportManager.getInstance().requestBugReport();
            } catch (RemoteException ex) {
                Log.e("LogcatFactoryActivity", "error taking bugreport (bugreportType=Full)", ex);
                // No report comes, so the buttons are given back at once.
                btnSendCommand.setEnabled(true);
                bugReportButton.setSelected(false);
                return;
            }
            // The tick chain starts only after the request went through.
            updateProgressText();
        } else if (view == obtainLogButton) {
            // Writes the opposite of the current selection, so an unselected button writes true.
            // The property is then read back, so the button shows the stored value.
            SystemProperties.set("persist.boot.start.obtain.log", String.valueOf(!view.isSelected()));
            updateObtainLogState();
            // After the refresh, selected means the option was just switched on, and only then is
            // the reboot dialog offered.
            if (view.isSelected()) {
                new AlertDialog.Builder(this).setTitle(R.string.factory_obtain_log_requires_a_reboot).setNegativeButton(R.string.factory_cancel, null).setPositiveButton(R.string.factory_reboot, LogcatFactoryActivity::onRebootConfirmed).show();
            }
        } else {
            // Only send-command and submit-log reach this branch: send-command sends 1024 and
            // submit-log sends 5555.
            BugReportManager.getInstance().onCommand(view == btnSendCommand ? "1024" : "5555");
        }
    }

    @Override
    public void onComplete() {
        // Skipped once onBugReportFinished has nulled the field, which avoids a second unregister
        // that would throw IllegalArgumentException.
        if (bugReportReceiver != null) {
            unregisterReceiver(bugReportReceiver);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logcat_factory);
        bindViews();
        // Registers on the shared manager so that onComplete is called when logging completes.
        BugReportManager.getInstance().setCompleteListener(this);
        // Created after bindViews, because its callback touches the buttons that bindViews looks
        // up.
        bugReportReceiver = new BugReportFinishedReceiver(this, this::onBugReportFinished);
    }

    @Override
    protected void onResume() {
        super.onResume();
        track(this);
        // Reads the property again on every resume, so the toggle matches the stored value on
        // returning to the screen.
        updateObtainLogState();
    }
}
