/*
 * Runs on the IntentService worker thread each time the service is started. It builds a set of
 * packages to spare and asks ProcessUtils to kill the background apps outside that set, then logs
 * the count. The spared set starts from the configured ignore list. It may then gain the
 * foreground package, and it gains the default input method whenever one is found.
 */
package com.ro.settings.service;

import app.tweaks.ProcessUtils;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import config.SettingKeys;

import java.util.HashSet;
import java.util.Set;

public class CleanProcessService extends IntentService {

    public CleanProcessService() {
        super("AutoCleanProcessService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("AutoCleanProcessService", "Cleaning processes...");
        // Copied into a new HashSet so that the additions below leave the stored ignore list's
        // collection untouched.
        Set<String> ignoredPackages = new HashSet<>(SettingKeys.IGNORE_LIST.get());
        String foregroundPackage = ProcessUtils.getForegroundPackage(this);
        // The foreground package is spared unless cleaning foreground processes is allowed.
        if (!SettingKeys.CLEAN_FOREGROUND_PROCESSES.get() && foregroundPackage != null) {
            ignoredPackages.add(foregroundPackage);
        }
        String inputMethodPackage = ProcessUtils.getDefaultInputMethodPackage(this);
        if (inputMethodPackage != null) {
            ignoredPackages.add(inputMethodPackage);
        }
        // The trailing flag tells whether the foreground package ended up spared, either because
        // it was on the ignore list or because of the step above.
        Log.i("AutoCleanProcessService", "Cleaned " +
                ProcessUtils.killBackgroundApps(getApplicationContext(), ignoredPackages)
                + " process(es). ignore foreground = " + ignoredPackages.contains(foregroundPackage));

    }

}
