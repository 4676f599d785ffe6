package app.fan;

import android.util.Pair;

import com.ro.settings.activity.fan.FanTempControlCurveView;
import com.ro.settings.activity.fan.FanTempControlCurveView.FanPoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import monitor.ThermalReader;
import sysfs.SysfsWriter;
import threading.MainHandler;

/**
 * The fan's device for tests: nodes that keep what is written to them, thermal zones at the
 * temperatures a test sets, and the model that picks the fan. Test classes that use it declare
 * {@code @Config(instrumentedPackages = {"sysfs", "monitor"}, shadows = {FanDevice.Nodes.class,
 * FanDevice.Zones.class})}.
 */
public final class FanDevice {
    @Implements(SysfsWriter.class)
    public static class Nodes {
        /**
         * A concurrent map because the fan loop writes from the worker thread while the test
         * reads.
         */
        public static final Map<String, String> values = new ConcurrentHashMap<>();

        @Implementation
        protected static void write(String path, int value, Consumer<Pair<String, Boolean>> listener) {
            values.put(path, String.valueOf(value));
            if (listener != null) listener.accept(Pair.create(path, true));
        }

        /** Every text write, in order, as "path value" (a node may take several in a row). */
        public static final List<String> writes = new CopyOnWriteArrayList<>();

        @Implementation
        protected static boolean write(String path, String value, boolean append) {
            values.put(path, value);
            writes.add(path + " " + value);
            return true;
        }
    }

    @Implements(ThermalReader.class)
    public static class Zones {
        /**
         * volatile so that a temperature the test sets is seen by the fan loop on the worker
         * thread.
         */
        public static volatile double cpu, gpu;

        @Implementation
        protected static double readTemp(String dir, String part, String zone) {
            // Any part other than "cpu" reads the gpu value. dir and zone are ignored.
            return part.equals("cpu") ? cpu : gpu;
        }
    }

    /** A new fan for the model, with empty nodes, reading its zones from the first run on. */
    public static FanController.FanBase select(String model) throws Exception {
        // The model is set before getInstance so that the fan built there is the one for this
        // model.
        ShadowSystemProperties.override("ro.product.model", model);
        Field instance = FanController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the singleton so that the next getInstance builds a fresh fan.
        instance.set(null, null);
        Nodes.values.clear();
        FanController.FanBase fan = FanController.getInstance();
        // With startTime at 0, the fan reads its zones from the first run on.
        fan.startTime = 0;
        return fan;
    }

    /** Waits until the fan loop has run what is posted to it. */
    public static void idleLoop() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The worker runs its posts in order, so once this one runs, everything posted before it
        // has run too.
        MainHandler.getWorker().post(done::countDown);
        // The result of await is dropped: after 5 s the caller goes on whether or not the loop got
        // this far.
        done.await(5, TimeUnit.SECONDS);
    }

    /** A curve with these speeds at the editor's temperature steps. */
    public static List<FanPoint> curve(int... speeds) {
        List<FanPoint> points = new ArrayList<>();
        // One speed per temperature step, starting from the first. Passing more speeds than there
        // are steps fails in get(i).
        for (int i = 0; i < speeds.length; i++) {
            points.add(new FanPoint(FanTempControlCurveView.Companion.getTemperatureSteps().get(i), speeds[i]));
        }
        return points;
    }
}
