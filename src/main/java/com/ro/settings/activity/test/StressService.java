/*
 * Every start command posts the foreground notification, but threads are spawned only while
 * running is false; each thread calls work() in a loop until onDestroy clears the volatile flag,
 * and then leaves after its current slice.
 */
package com.ro.settings.activity.test;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A foreground service that keeps threads busy with work() while it runs; the threads end when
 * the service stops.
 */
abstract class StressService extends Service {
    private static final String CHANNEL = "stress_test";
    private volatile boolean running;

    protected abstract int getTitleResId();

    protected abstract int getThreadCount();

    // One short slice of work, so that a stop is seen soon.
    protected abstract void work();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String title = getString(getTitleResId());
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_LOW));
        // The title resource id doubles as the notification id, which must not be zero for
        // startForeground.
        startForeground(getTitleResId(), new Notification.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(title)
                .build());
        if (!running) {
            running = true;
            // A repeated start command only refreshes the notification and adds no threads.
            for (int i = 0; i < getThreadCount(); i++) {
                Thread thread = new Thread(() -> {
                    while (running) work();
                }, title);
                // Daemon threads do not keep the process alive on their own.
                thread.setDaemon(true);
                thread.start();
            }
        }
        // Once the process is killed, the system does not restart the service by itself.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
