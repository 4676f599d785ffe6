/*
 * Keeps the last activity seen resuming by reading the usage events since its previous query. Each
 * call scans only the time since the last call, and the answer from before stays in place when no
 * new resume shows up.
 */
package monitor;

import android.app.AppGlobals;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * Follows the activities that come to the foreground from the time it is first asked, through the
 * usage events; null until one has.
 */
public final class ForegroundWatcher {
    private static ForegroundWatcher instance;

    /**
     * Set when the instance is built, so events from before getInstance first runs are never read.
     */
    private long lastQueryTime = System.currentTimeMillis();
    private ComponentName topActivity;

    public static synchronized ForegroundWatcher getInstance() {
        if (instance == null) {
            instance = new ForegroundWatcher();
        }
        return instance;
    }

    public synchronized ComponentName getTopActivity() {
        UsageStatsManager usageStats = (UsageStatsManager) AppGlobals.getInitialApplication()
                .getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = usageStats.queryEvents(lastQueryTime, now);
        // Advanced even when events is null, so that stretch of time is skipped and not read
        // again.
        lastQueryTime = now;
        // One Event object is refilled by getNextEvent for every event in turn.
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            // A later resume overwrites an earlier one, so the newest resume wins: if A then B
            // resumed, B is kept.
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                topActivity = new ComponentName(event.getPackageName(), event.getClassName());
            }
        }
        return topActivity;
    }
}
