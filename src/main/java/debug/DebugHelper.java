/*
 * The single instance guards its refresher test state with its own lock, and rates being null
 * means no test is running. Start reads the default display's distinct, sorted mode rates and
 * saves the current peak_refresh_rate. Step writes the next rate and reposts itself on the worker.
 * Stop cancels the repost and writes the saved value back.
 */
package debug;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;

import threading.MainHandler;

import java.util.Arrays;

/**
 * The debug tools of debuggable builds. The refresher test steps the display's peak refresh rate
 * through the rates its modes offer, one every two seconds, until it is stopped; stopping restores
 * the rate set before.
 */
public final class DebugHelper {
    private static final String PEAK_REFRESH_RATE = "peak_refresh_rate";
    private static final DebugHelper instance = new DebugHelper();

    /**
     * A single Runnable object, so removeCallbacks in stop matches what step posted.
     */
    private final Runnable step = this::step;
    private Context context;
    private double[] rates;
    private int next;
    private String savedRate;

    public static boolean isEnabled() {
        return Build.IS_DEBUGGABLE;
    }

    public static DebugHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public synchronized void startRefresherTest() {
        if (rates != null) {
            return;
        }
        Display display = context.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
        rates = Arrays.stream(display.getSupportedModes()).mapToDouble(Display.Mode::getRefreshRate)
                .distinct().sorted().toArray();
        savedRate = Settings.System.getString(context.getContentResolver(), PEAK_REFRESH_RATE);
        next = 0;
        MainHandler.execute(step);
    }

    public synchronized void stopRefresherTest() {
        if (rates == null) {
            return;
        }
        MainHandler.getWorker().removeCallbacks(step);
        rates = null;
        Settings.System.putString(context.getContentResolver(), PEAK_REFRESH_RATE, savedRate);
    }

    private synchronized void step() {
        // A step that is already running or queued when stop ran finds rates null and does not
        // post again.
        if (rates == null) {
            return;
        }
        // The index wraps: for rates {60, 90, 120}, next values 0 to 3 write 60, 90, 120, then 60
        // again.
        Settings.System.putFloat(context.getContentResolver(), PEAK_REFRESH_RATE, (float) rates[next++ % rates.length]);
        MainHandler.getWorker().postDelayed(step, 2000);
    }
}
