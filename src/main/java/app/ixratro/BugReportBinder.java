/*
 * Lets a shell caller trigger bug-report capture and packaging through this Binder. onShellCommand
 * reads the first argument, posts it to the worker thread and reports result 0 straight away.
 * "capture.log" asks BugReportManager for a full report, registers a finished receiver and arms a
 * five-minute timeout. "package.log" is refused with a wait toast while a capture is pending, and
 * otherwise sends the manager its packaging command. The receiver callback, the timeout and both
 * commands share the bugReportFinished flag.
 */
package app.ixratro;

import app.tweaks.ToastUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.ShellCallback;
import android.util.Log;

import com.ro.settings.R;
import com.ro.settings.receiver.BugReportFinishedReceiver;

import threading.MainHandler;

import java.io.FileDescriptor;
import java.util.Arrays;

import app.bootlog.BugReportManager;

public class BugReportBinder extends Binder {
    private static final boolean DEBUG = Build.IS_USERDEBUG;
    private BroadcastReceiver bugReportReceiver;
    /**
     * Null until the first capture starts, false while a capture runs, and true once the receiver
     * fires or the timeout expires.
     */
    private volatile Boolean bugReportFinished;
    private Context context;

    public BugReportBinder(Context context) {
        this.context = context;
    }

    /**
     * A null command comes from missing or empty shell arguments and is dropped.
     */
    private void runCommand(String arg) {
        if (arg != null) {
            handleCommand(arg);
        }
    }

    private static void showStartToast() {
        ToastUtils.showResource(R.string.wait_debug);
    }

    private static void showErrorToast() {
        ToastUtils.showResource(R.string.debug_error);
    }

    private void onBugReportComplete(Intent intent) {
        bugReportFinished = true;
        if (DEBUG) {
            Log.d("SettingsCMD", "BugReport Complete : bugreportFilePath = " + intent.getStringExtra(
                    "android.intent.extra.BUGREPORT") + ",,screenshotFilePath = " + intent.getStringExtra(
                    "android.intent.extra.SCREENSHOT"));
        }

    }


    private void onBugReportTimeout() {
        bugReportFinished = true;
    }

    /**
     * BugReportManager calls this through the listener set in takeFullBugReport, and it posts the
     * debug_error toast to the main thread.
     */
    private void notifyBugReportDone() {
        MainHandler.getMain().post(BugReportBinder::showErrorToast);
    }

    private void takeFullBugReport() {
        BugReportManager.getInstance().onCommand("5555");
        BugReportManager.getInstance().setCompleteListener(this::notifyBugReportDone);
        try {
            // Cleared before the receiver and request exist, so a completion that arrives at once
            // still leaves the flag true.
            bugReportFinished = false;
            bugReportReceiver = new BugReportFinishedReceiver(context, this::onBugReportComplete);
            BugReportManager.getInstance().requestBugReport();
            // A new capture replaces the timeout of an earlier one.
            MainHandler.getWorker().removeCallbacksAndMessages(this);
            // Passing this as the token is what lets the removeCallbacksAndMessages(this) above
            // cancel it; 300000 ms is five minutes.
            MainHandler.getWorker().postDelayed(this::onBugReportTimeout, this, 300000);
        } catch (RemoteException remoteException) {
            Log.e("SettingsCMD", "error taking bugreport (bugreportType=Full)", remoteException);
        }
    }

    public void runShellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err, String[] args, ShellCallback shellCallback, ResultReceiver resultReceiver) {
        String command =
                args == null || args.length <= 0 ? null : args[0];
        try {
            // The command runs later on the worker thread, so the shell call returns before the
            // work is done.
            MainHandler.getWorker().post(() -> runCommand(command));
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
    }

    public void handleCommand(String arg) {
        switch (arg) {
            case "capture.log":
                takeFullBugReport();
                break;
            case "package.log":
                // Only an explicit false blocks packaging, so a flag still null because no capture
                // has run also goes on to packaging.
                if (Boolean.FALSE.equals(bugReportFinished)) {
                    MainHandler.getMain().post(BugReportBinder::showStartToast);
                    break;
                } else {
                    BugReportManager.getInstance().onCommand("1024");
                }
                bugReportReceiver = null;
                break;
        }
    }

    @Override
    public void onShellCommand(FileDescriptor in,
                               FileDescriptor out,
                               FileDescriptor err,
                               String[] args, ShellCallback callback,
                               ResultReceiver resultReceiver) {
        if (DEBUG) {
            Log.d("SettingsCMD", "onShellCommand: args = " + Arrays.toString(
                    args) + ",,mIsBugReportFinished = " + bugReportFinished + ",,call pid = " + Binder.getCallingPid());
        }
        runShellCommand(in, out, err, args, callback, resultReceiver);
        // Result code 0 is sent whatever the command was, even an unknown one.
        resultReceiver.send(0, null);
    }
}
