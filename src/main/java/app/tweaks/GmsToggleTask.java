/*
 * Enables or disables a fixed list of Google Play services and related packages on a background
 * thread, with an optional blocking progress dialog. execute(flag) runs onPreExecute, which shows
 * the dialog, then doInBackground, which posts the localized message, switches each installed
 * listed package to the target state and registers an availability notification channel for the
 * notifyPackages. onPostExecute then dismisses the dialog. The dialog's context is the only
 * context the task keeps and is reused for package and string lookups. isAnyEnabled reads the
 * current state without running the task.
 */
package app.tweaks;

import android.app.INotificationManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ParceledListSlice;
import android.os.AsyncTask;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import threading.MainHandler;

public class GmsToggleTask extends AsyncTask<Boolean, Void, Void> {

    /**
     * Both loops walk the installed packages and keep only those on this list, so listed packages
     * that are not installed are skipped.
     */
    private static final List<String> gmsPackages = Arrays.asList(
            "com.google.android.carriersetup",
            "com.google.android.ext.services",
            "com.google.android.onetimeinitializer",
            "com.google.android.ext.shared",
            "com.google.android.configupdater",
            "com.google.android.syncadapters.contacts",
            "com.google.android.gms",
            "com.google.android.gsf",
            "com.google.android.partnersetup",
            "com.google.android.feedback",
            "com.google.android.backuptransport",
            "com.google.android.gms.setup",
            "com.google.android.gm",
            "com.google.android.youtube",
            "com.google.android.googlequicksearchbox",
            "com.google.android.apps.restore",
            "com.google.android.apps.turbo",
            "com.google.android.apps.pixelmigrate",
            "com.google.android.apps.wellbeing",
            "com.google.android.soundpicker",
            "com.google.android.gms.policy_sidecar_aps",
            "com.android.vending"
    );

    /**
     * These packages are not enabled or disabled; they only receive the availability notification
     * channel.
     */
    private static final List<String> notifyPackages = Arrays.asList(
            "com.google.android.inputmethod.latin",
            "com.android.chrome"
    );

    /**
     * Created even when showProgress is false, because its context is the task's only context.
     */
    private final ProgressDialog progressDialog;

    private final boolean showProgress;

    public GmsToggleTask(Context context, boolean showProgress) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        this.showProgress = showProgress;
    }

    /**
     * True as soon as one listed package reports COMPONENT_ENABLED_STATE_ENABLED or is left in
     * the DEFAULT state, as a stock device leaves them.
     */
    public static boolean isAnyEnabled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        final List<PackageInfo> apps = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : apps) {
            final String packageName = packageInfo.packageName;
            // DEFAULT (0) and ENABLED (1) both leave the package running.
            if (gmsPackages.contains(packageName) &&
                    packageManager.getApplicationEnabledSetting(packageName)
                            <= PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                return true;
            }
        }
        return false;
    }

    private void setGmsEnabledState(boolean isEnabled) {
        // Chosen from the flag: enabling sets ENABLED and disabling sets DISABLED; DEFAULT is
        // never written back.
        final int state = isEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        PackageManager packageManager = progressDialog.getContext().getPackageManager();
        final List<PackageInfo> apps = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : apps) {
            final String packageName = packageInfo.packageName;
            if (gmsPackages.contains(packageName) &&
                    packageManager.getApplicationEnabledSetting(packageName) != state) {
                // No DONT_KILL_APP flag is passed, so the platform stops a running package when
                // its state changes.
                packageManager.setApplicationEnabledSetting(packageName, state, 0);
            }
        }
    }

    private void createNotificationChannels(boolean isEnabled) {
        PackageManager packageManager = progressDialog.getContext().getPackageManager();
        INotificationManager nms = NotificationManager.getService();
        final List<PackageInfo> apps = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : apps) {
            if (notifyPackages.contains(packageInfo.packageName)) {
                // High importance when enabling and none when disabling; the same channel id and
                // name are sent to every notify package.
                final int importance = isEnabled ? NotificationManager.IMPORTANCE_HIGH
                                                 : NotificationManager.IMPORTANCE_NONE;
                try {
                    NotificationChannel channel = new NotificationChannel(
                            "com.google.android.gms.availability",
                            "Google Play services availability",
                            importance);
                    var channels = new ParceledListSlice<>(Collections.singletonList(channel));
                    nms.createNotificationChannelsForPackage(
                            packageInfo.packageName, packageInfo.applicationInfo.uid, channels);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected Void doInBackground(Boolean... isEnabledParam) {
        Context context = progressDialog.getContext();
        // The caller must pass exactly one non-null Boolean; with no argument this index throws,
        // and a null throws on unboxing.
        final boolean isEnabled = isEnabledParam[0];
        final int dialogTextId = isEnabled
                ? AppResources.dialog_content_enabling_google_play_services
                : AppResources.dialog_content_disabling_google_play_services;
        final String message = context.getString(dialogTextId);
        // doInBackground runs off the main thread, so the dialog text is set through the main
        // handler; it is posted even when the dialog is not shown.
        MainHandler.getMain().post(() -> progressDialog.setMessage(message));
        // Package states change first, then the channels are registered, both on this worker
        // thread.
        setGmsEnabledState(isEnabled);
        createNotificationChannels(isEnabled);
        return null;
    }

    protected void onPostExecute(Void param) {
        super.onPostExecute(param);
        // Dismisses only when onPreExecute showed the dialog, based on the same flag.
        if (showProgress) progressDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress) progressDialog.show();
    }
}
