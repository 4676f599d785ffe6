package threading;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The app's two handlers: the main thread's, for views and toasts, and one worker thread's, for
 * device writes, shell commands and timed work off the main thread.
 */
public final class MainHandler {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static Handler worker;

    public static Handler getMain() {
        return main;
    }

    /**
     * Synchronized so that concurrent first calls start only one worker thread. Every later call
     * returns the same handler, so work posted to it runs one item at a time, in posting order.
     */
    public static synchronized Handler getWorker() {
        if (worker == null) {
            HandlerThread thread = new HandlerThread("settings-worker");
            thread.start();
            worker = new Handler(thread.getLooper());
        }
        return worker;
    }

    /**
     * Runs on the worker thread, after anything already posted there.
     */
    public static void execute(Runnable runnable) {
        getWorker().post(runnable);
    }
}
