package app.tweaks;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.bumptech.glide.Glide;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.function.BooleanSupplier;

/**
 * Installed apps for the app list screens. Between start and stop, Rx io and computation work runs
 * in place; results arrive on the main looper.
 */
public final class Apps {
    public static void start() {
        // trampoline runs each task on the calling thread, so io and computation work finishes
        // inside the call that starts it.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    public static void stop() {
        // reset removes both handlers. Glide.tearDown drops Glide's shared instance so that the
        // next test builds a new one.
        RxJavaPlugins.reset();
        Glide.tearDown();
    }

    /** Installs an enabled app with a launcher activity. */
    public static void install(Context context, String packageName, String label, boolean system)
            throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // flags is set as a whole, so no flag other than FLAG_SYSTEM is ever on.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.enabled = true;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        // The MAIN and LAUNCHER filter makes the app show up in queries for launcher activities.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Runs the main looper until the condition holds (Glide loads on threads of its own). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s. It returns quietly if the condition never holds,
        // leaving the check to the caller.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
