/*
 * Picks one fan implementation per device model and shares it as a lazily built singleton. Each
 * subclass turns a CPU temperature sample or a numbered level into a speed in its own units (raw
 * speed, PWM counts or a 0..85 level) and names the sysfs files it drives. FanBase joins them:
 * setLevel first enables or disables the fan, and only after a successful result writes the
 * level's speed; level 4 also starts smartTask on a shared worker handler. smartTask samples
 * temperatures every 4 seconds and writes a speed, either from the subclass curve or from the
 * user's FanPoint curve. Speeds go to the duty file through SysfsWriter, or to GamepadManager when
 * the duty path is empty.
 */
package app.fan;

import android.os.Build;
import android.os.Handler;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.Range;

import app.tweaks.DeviceModels;
import app.tweaks.ServiceBridge;
import config.SettingKeys;
import monitor.ThermalReader;
import com.ro.settings.activity.fan.FanTempControlCurveView;
import threading.MainHandler;
import gamepad.GamepadManager;
import sysfs.SysfsWriter;

import java.util.List;
import java.util.function.Consumer;

public class FanController {
    /**
     * Volatile so that a thread skipping the lock in getInstance still sees a fully constructed
     * object.
     */
    private static volatile FanBase instance;

    // Picks the fan implementation matching the running device model.
    public static FanBase getInstance() {
        // Double-checked locking: the outer test avoids the lock once built; the inner test stops
        // two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (FanController.class) {
                if (instance == null) {
                    // The first matching model test wins, so a device that matches several
                    // predicates gets the earliest class in this chain; only devices matching none
                    // fall through to GpioFan or DirectFan.
                    if (DeviceModels.isFanInfoDevice()){
                        instance = new FanInfoFan();
                    }else if (DeviceModels.isSysfsFanDevice()){
                        instance = new SysfsFan();
                    }else if (DeviceModels.isOdmFanDevice()){
                        instance = new OdmFan();
                    }else if (DeviceModels.isLowRangeFanDevice()){
                        instance = new LowRangeFan();
                    }else if (DeviceModels.isBoostFanDevice()){
                        instance = new BoostFan();
                    }else if (DeviceModels.isAynThor() || DeviceModels.isStepCurveDevice()){
                        instance = new StepCurveFan();
                    }else if (DeviceModels.isCurveFanDevice()||DeviceModels.isOtherCurveFanDevice()||DeviceModels.isOdin2Portal()){
                        instance = new CurveFan();
                    } else {
                        if (DeviceModels.isQ9Device()){
                            instance =  new GpioFan();
                        }else {
                            instance =  new DirectFan();
                        }
                    }
                }
            }
        }
        return instance;
    }



    /**
     * Keeps CurveFan's curve with a higher floor and ceiling: below 48 °C it gives 15000, from 85
     * °C it gives 30000, and at 60 °C it gives 30000/100 * (1.4*60 - 19) = 300 * 65 = 19500.
     */
    private static class LowRangeFan extends CurveFan {
        @Override
        protected int getMinSpeed() {
            return 15000;
        }

        @Override
        protected int getBaseSpeed() {
            return 30000;
        }
    }

    private static class OdmFan extends BoostFan {
        /**
         * Taken once from SysfsFan's system property, which falls back to 520.
         */
        private static final int pwmMax = SysfsFan.pwmMax;

        // Scales a speed from the 0..50000 range to the PWM range; -1 passes through.
        private int toPwmValue(int realSpeed){
            // -1 passes through unchanged because it is the "no sample" or "unknown level" value
            // that applySpeed skips; 25000 becomes 25000 * 520 / 50000 = 260 with the fallback
            // maximum.
            return  realSpeed == -1 ? realSpeed: realSpeed * pwmMax / 50000;
        }
        @Override
        public int getMaxSpeed() {
            return pwmMax;
        }

        @Override
        public int getNominalSpeed() {
            return toPwmValue(super.getNominalSpeed());
        }

        @Override
        public int getMediumSpeed() {
            return toPwmValue(super.getMediumSpeed());
        }

        @Override
        protected int getSpeedForTemp(ThermalReader.ThermalSample sample) {
            return toPwmValue(super.getSpeedForTemp(sample));
        }

        @Override
        public int getSpeedForLevel(int level) {
            return toPwmValue(super.getSpeedForLevel(level));
        }

        @Override
        protected String getDutyPath() {
            return "/sys/devices/platform/odm/odm:mid_custom/fan_pwm";
        }

        @Override
        protected String getStatePath() {
            return "/sys/devices/platform/odm/odm:mid_custom/fan";
        }
    }

    /**
     * Flatter curve over a lower base: with base 18000, 60 °C gives 180 * (1.2*60 - 2) = 180 * 70
     * = 12600. The 48 °C and 85 °C thresholds come from CurveFan, so below 48 °C gives 10000 and
     * from 85 °C gives 18000.
     */
    private static class BoostFan extends CurveFan {
        @Override
        protected int getCurveSpeed () {
            // getBaseSpeed() / 100 is integer division done first, so the base must be a multiple
            // of 100 to lose nothing.
            return (int) (getBaseSpeed() / 100 * (1.2f * lastTemp - 2));
        }

        @Override
        public int getNominalSpeed() {
            return 25000;
        }

        @Override
        public int getMediumSpeed() {
            return 10000;
        }

        @Override
        protected int getMinSpeed () {
            return 10000;
        }

        @Override
        protected int getBaseSpeed() {
            return 18000;
        }
    }

    /**
     * Runs from 15000 at 48 °C rising 400 per degree (29800 just under 85 °C) to 30000,
     * independent of the inherited min and base speeds.
     */
    private static class StepCurveFan extends CurveFan {
        @Override
        public int getNominalSpeed() {
            return getMaxSpeed();
        }


        @Override
        protected Range<Integer> getSpeedRange() {
            // Used by GpioFan's level 6 mapping, so percentages here span 25000..50000 instead of
            // 25000..35000.
            return Range.create(getBaseSpeed(), getMaxSpeed());
        }

        @Override
        protected int getSpeedForTemp(ThermalReader.ThermalSample sample) {
            if (null != sample) {
                double curTemp = sample.cpuTemp;
                lastTemp = curTemp;
                if (curTemp < 48) {
                    return 15000;
                }
                if (curTemp >= 85) {
                    return 30000;
                }
                return (int) (400 * (curTemp - 48) + 15000);
            }
            return -1;
        }
    }

    private static class CurveFan extends GpioFan {
        /**
         * Written by getSpeedForTemp before getCurveSpeed runs, because getCurveSpeed takes no
         * argument and reads this field.
         */
        protected double lastTemp;
        protected int getCurveSpeed () {
            // At 60 °C with base 25000: 250 * (1.4*60 - 19) = 250 * 65 = 16250. Subclasses change
            // only the base, the floor or this formula.
            return (int) (getBaseSpeed() / 100 * (1.4f * lastTemp - 19));
        }

        @Override
        protected int getSpeedForTemp(ThermalReader.ThermalSample sample) {
            // Below 48 °C the floor speed, from 85 °C the base speed, between them the curve; a
            // null sample gives -1 so nothing is written.
            if (null != sample) {
                double curTemp = sample.cpuTemp;
                lastTemp = curTemp;
                if (curTemp < 48) {
                    return getMinSpeed();
                }
                if (curTemp >= 85) {
                    return getBaseSpeed();
                }
                return getCurveSpeed();
            }
            return -1;
        }

        @Override
        protected int getMinSpeed() {
            return 12000;
        }
    }

    private static class SysfsFan extends FanBase {
        /**
         * Maximum PWM count, read once from a system property with 520 as fallback; every
         * percentage here is scaled against it.
         */
        protected static final int pwmMax = SystemProperties.getInt("ro.config.fan.pwm.max.value", 520);
        /**
         * Static, so all SysfsFan instances, subclasses included, share them; firstRun forces the
         * very first setEnabled call to write whatever lastEnabled holds.
         */
        private static boolean firstRun = true, lastEnabled = false;
        @Override
        public int getNominalSpeed() {
            return pwmMax * 80 / 100;
        }

        @Override
        public int getMediumSpeed() {
            return getSpeedForLevel(5);
        }

        @Override
        public int getMaxSpeed() {
            return pwmMax;
        }

        protected int getMidPercent () {
            return 50;
        }

        protected int getLowPercent () {
            return 30;
        }

        @Override
        protected int getSpeedForTemp(ThermalReader.ThermalSample sample) {
            if (null != sample) {
                int percent;
                double curTemp = sample.cpuTemp;
                // Below 65 °C the low percentage (30), then one percent per degree above 35 (65 °C
                // gives 30, 80 °C gives 45), capped at 75 from 110 °C; 80 °C yields 45 * 520 / 100
                // = 234 with the fallback maximum.
                if (curTemp < 65) {
                    percent = getLowPercent();
                }else if (curTemp < 110) {
                    percent = (int) (curTemp - 35);
                }else {
                    percent = 75;
                }
                return percent * pwmMax / 100;
            }
            return -1;
        }

        @Override
        public int getSpeedForLevel(int level) {
            int percent = -1;
            switch (level) {
                case 0:
                    percent = 0;
                    break;
                case 6:
                    // The setting is read on a 0..35000 scale, so 17500 becomes 50 percent.
                    percent = (int) (SettingKeys.SENSOR_VALUE.get() * 100f / 35000f);
                    break;
                case 1:
                    percent = getLowPercent();
                    break;
                case 5:
                    percent = getMidPercent();
                    break;
            }
            return percent * pwmMax / 100;
        }

        @Override
        protected String getDutyPath() {
            return "/sys/devices/platform/odm/odm:mid_custom/fan_pwm";
        }

        protected String getStatePath() {
            return "/sys/devices/platform/odm/odm:mid_custom/fan";
        }

        @Override
        public void setEnabled(boolean enabled, Consumer<Pair<String, Boolean>> listener) {
            // An unchanged state skips the write but still reports success, so setLevel's
            // follow-up speed write still happens.
            if (!firstRun && lastEnabled == enabled) {
                if (listener != null) listener.accept(Pair.create(getStatePath(), true));
                return;
            }
            firstRun = false;
            // lastEnabled is recorded after the write is issued, whatever result the write later
            // reports.
            SysfsWriter.write(getStatePath(), enabled ? 1 : 0, listener);
            lastEnabled = enabled;
        }
    }

    /**
     * Same PWM scaling as SysfsFan over other sysfs files; FAN_MODE 2 raises the mid percentage
     * from 50 to 60, which also caps the temperature curve.
     */
    private static class FanInfoFan extends SysfsFan {
        @Override
        protected int getMidPercent () {
            return (SettingKeys.FAN_MODE.get() == 2) ? 60 : super.getMidPercent();
        }

        @Override
        protected int getSpeedForTemp(ThermalReader.ThermalSample sample) {
            if (null != sample) {
                int percent;
                double curTemp = sample.cpuTemp;
                if (curTemp < 5) {
                    percent = getLowPercent();
                }else if (curTemp < 40) {
                    // With mid 50 this band gives 50*32/100 + 30 = 46 percent, above the 30 used
                    // below 5 °C.
                    percent = getMidPercent() * 32 / 100 + getLowPercent();
                }else if (curTemp >=85) {
                    percent = getMidPercent();
                }else {
                    // At 45 °C with mid 50: (67.95 - 28) * 50 / 100 = 19.975, truncated to 19,
                    // plus 30 gives 49; higher temperatures soon exceed mid and are clamped to it.
                    percent = (int) ((1.51f * curTemp - 28) * getMidPercent() / 100.0) + getLowPercent();
                    if (percent > getMidPercent()) {
                        percent = getMidPercent();
                    }
                }
                return percent * pwmMax / 100;
            }
            return -1;
        }

        @Override
        public int getSpeedForLevel(int level) {
            int percent = -1;
            switch (level) {
                case 0:
                    percent = 0;
                    break;
                case 6:
                    // Unlike SysfsFan, the setting is taken directly as a percentage, and level 2
                    // is treated like level 5.
                    percent = SettingKeys.SENSOR_VALUE.get();
                    break;
                case 1:
                    percent = getLowPercent();
                    break;
                case 2:
                case 5:
                    percent = getMidPercent();
                    break;
            }
            return percent * pwmMax / 100;
        }

        @Override
        protected String getDutyPath() {
            return "/sys/devices/virtual/fan_info/fan_info_data/duty";
        }
        @Override
        protected String getStatePath() {
            return "/sys/devices/virtual/fan_info/fan_info_data/state";
        }
    }

    public static class GpioFan extends FanBase {
        @Override
        public int getCurrentSpeed() {
            // Reads the live value through ServiceBridge; empty or non-numeric output falls back
            // to FanBase's 0.
            String speed =  ServiceBridge.callService(String.format("cat  %s ", "/sys/class/gpio5_pwm2/speed"), true);
            if (!TextUtils.isEmpty(speed)) {
                speed = speed.trim();
                if (speed.matches("\\d+")) {
                    return Integer.parseInt(speed);
                }
            }
            return super.getCurrentSpeed();
        }

        protected int getMinSpeed() {
            return 5000;
        }
        protected int getBaseSpeed() {
            return 25000;
        }
        @Override
        protected int getSpeedForTemp(ThermalReader.ThermalSample sample) {
            if (null != sample) {
                double curTemp = sample.cpuTemp;
                // Below 5 °C the minimum, below 40 °C 32 percent of base (8000 with base 25000),
                // from 85 °C the base, otherwise 250 * (1.51t - 28), e.g. 60 °C gives 250 * 62.6 =
                // 15650.
                if (curTemp < 5) {
                    return getMinSpeed();
                }
                if (curTemp < 40) {
                    return getBaseSpeed() / 100 * 32;
                }
                if (curTemp >=85) {
                    return getBaseSpeed();
                }
                return (int) (getBaseSpeed() / 100 * (1.51f * curTemp - 28));
            }
            return -1;
        }
        @Override
        public int getSpeedForLevel(int level) {
            int speed;
            switch (level) {
                case 0:
                    speed = 0;
                    break;
                case 6:
                    // Values 0..100 are a percentage of the speed range
                    speed = SettingKeys.SENSOR_VALUE.get();
                    // With the default range 25000..35000, 40 becomes 25000 + 10000*40/100 =
                    // 29000; values outside 0..100 are used as raw speeds.
                    if (0 <= speed && 100 >= speed){
                        Range<Integer> range = getSpeedRange();
                        speed = range.getLower() + (range.getUpper() - range.getLower()) * speed / 100;
                    }
                    break;
                case 1:
                    speed = (getMinSpeed());
                    break;
                case 5:
                    speed = (getBaseSpeed());
                    break;
                default:
                    speed = -1;
            }
            return speed;
        }

        /**
         * Writes the state file on every call, with no skip for an unchanged state as in SysfsFan.
         */
        @Override
        public synchronized void setEnabled(boolean enabled, Consumer<Pair<String, Boolean>> listener) {
            SysfsWriter.write(getStatePath(), enabled ? 1 : 0, listener);
        }

        protected Range<Integer> getSpeedRange() {
            return Range.create(getBaseSpeed(), 35000);
        }

        @Override
        public int getNominalSpeed() {
            return 35000;
        }

        @Override
        public int getMediumSpeed() {
            return 25000;
        }

        @Override
        public int getMaxSpeed() {
            return 50000;
        }

        @Override
        protected String getDutyPath() {
            return "/sys/class/gpio5_pwm2/duty";
        }
        protected String getStatePath() {
            return "/sys/class/gpio5_pwm2/state";
        }
    }

    /**
     * Has no duty path, so FanBase.applySpeed hands values to GamepadManager; speeds here are
     * levels capped at 85, and a max speed of 0 makes getSpeedRatio return 0.
     */
    private static final class DirectFan extends FanBase {

        private int computeLevel (double curTemp) {
            // 60 °C gives floor(70.2 - 2.65) = 67; from about 75 °C the result reaches 85 and is
            // capped.
            return (int) Math.floor(1.17 * curTemp - 2.65);
        }

        @Override
        public void setEnabled(boolean enabled, Consumer<Pair<String, Boolean>> listener) {
            // Success is reported to the listener unconditionally, with a null path, so setLevel
            // always goes on to apply the level's speed.
            GamepadManager.getInstance().setFanEnabled(enabled);
            if (listener != null) listener.accept(Pair.create(null, true));
        }

        @Override
        public int getNominalSpeed() {
            return 0;
        }

        @Override
        public int getMediumSpeed() {
            return 0;
        }

        @Override
        public int getMaxSpeed() {
            return 0;
        }

        @Override
        protected int getSpeedForTemp(ThermalReader.ThermalSample sample) {
            if (null != sample) {
                int result = 1;
                double curTemp = sample.cpuTemp;
                // Below 45 °C it returns level 1 without writing; from 45 °C it writes the
                // computed level itself before returning it.
                if (curTemp >= 45) {
                    result = computeLevel(curTemp);
                    if (result >= getMaxLevel()) {
                        result = getMaxLevel();
                    }
                    setSpeed(result);
                }
                return result;
            }
            return -1;
        }

        protected int getMaxLevel() {
            return 85;
        }

        @Override
        protected int getSpeedForLevel(int level) {
            int speed = -1;
            switch (level) {
                case 0:
                    speed = 0;
                    break;
                case 2:
                case 3:
                    speed = getMaxLevel();
                    break;
                case 1:
                    speed = 50;
                    break;
            }
            return speed;
        }

        @Override
        protected String getDutyPath() {
            return null;
        }
    }
    public static abstract class FanBase {
        /**
         * One worker handler shared by every FanBase instance; smartTask is posted and removed
         * only on it.
         */
        private static final Handler handler = MainHandler.getWorker();
        /**
         * Told only by the user-curve branch of smartTask, not by the built-in curves.
         */
        public SmartActionListener listener = null;
        /**
         * Lazily filled from FanTempControlCurveView on the first user-curve pass unless
         * setCurveConfig supplied points first.
         */
        private List<FanTempControlCurveView.FanPoint> localTempFanSpeedConfiguration = null;
        /**
         * Set at construction; Q9 and step-curve devices wait 2 seconds after it before their
         * first sample.
         */
        public long startTime = System.currentTimeMillis();

        public void setCurveConfig(List<FanTempControlCurveView.FanPoint> fanPoints) {
            localTempFanSpeedConfiguration = fanPoints;
        }

        // Level 4 restarts the periodic smart task.
        private void onSmartResult(int level, Consumer<Pair<String, Boolean>> listener, Pair<String, Boolean> result) {
            // A failed enable or disable does nothing more. On success any queued smartTask is
            // dropped first, so only one loop runs.
            if (result.second) {
                handler.removeCallbacks(smartTask);
                if (level == 4) {
                    handler.post(smartTask);
                }
                // Level 0 writes 0 after disabling; for level 4 the GpioFan and DirectFan families
                // return -1, so nothing is written and the loop sets the speed.
                applySpeed(getSpeedForLevel(level), listener);
            }
        }

         public final float getSpeedRatio() {
            // Returns 0 for an empty or null duty path, a zero maximum, or empty or non-digit
            // output; SysfsFan duty 260 over 520 gives 0.5.
            if (TextUtils.isEmpty(getDutyPath()) || 0 == getMaxSpeed()) return 0f;
             String speedStr = ServiceBridge.callService(String.format("cat  %s ", getDutyPath()), true);
             if (!TextUtils.isEmpty(speedStr)) {
                 speedStr = speedStr.trim();
                 if (speedStr.matches("\\d+")) {
                     return (float)Integer.parseInt(speedStr)/getMaxSpeed();
                 }
             }
             return 0f;
        }

        protected abstract String getDutyPath();

        public abstract int getNominalSpeed();

        public abstract int getMediumSpeed();

        public int getCurrentSpeed () {
            return 0;
        }

        public abstract int getMaxSpeed();

        protected abstract int getSpeedForTemp(ThermalReader.ThermalSample sample);

        protected abstract int getSpeedForLevel(int level);

        public abstract void setEnabled(boolean enabled, Consumer<Pair<String, Boolean>> listener);

        // Reads the current temperatures, applies a matching fan speed and reschedules itself.
        protected final Runnable smartTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // Removes any other queued copy before rescheduling, so posts from
                    // onSmartResult and from this task never run as two chains.
                    stopSmartLoop();
                    final ThermalReader.ThermalSample sample;
                    if (DeviceModels.isQ9Device()||DeviceModels.isStepCurveDevice()){
                        // Retries every second until 2 seconds have passed since the fan object
                        // was created.
                        if (System.currentTimeMillis() - startTime < 2000) {
                            handler.postDelayed(this, 1000);
                            return;
                        }
                        // These devices build the sample straight from the cpu and gpu thermal
                        // readings instead of asking the shared sampler.
                        sample = new ThermalReader.ThermalSample("/sys/devices/virtual/thermal/   null", (float) ThermalReader.readTemp("/sys/devices/virtual/thermal/", "cpu", null),
                                (float) ThermalReader.readTemp("/sys/devices/virtual/thermal/", "gpu", null));
                    }else {
                        sample = ThermalReader.getSampler().latest();
                    }
                    // Odin3, Thor and step-curve devices use the user's FanPoint curve; all others
                    // use the subclass getSpeedForTemp.
                    boolean usesBuiltInCurve = !DeviceModels.isOdin3()&&!DeviceModels.isAynThor()&&!DeviceModels.isStepCurveDevice();
                    if (sample != null && usesBuiltInCurve) {
                        final int smartSpeed = getSpeedForTemp(sample);
                        Log.d("FanBase", "mSmartAction smartSpeed = " + smartSpeed);
                        if (smartSpeed > -1) {
                            setSpeed(smartSpeed);
                        }
                    }else if (sample != null){
                        if (localTempFanSpeedConfiguration == null) {
                            localTempFanSpeedConfiguration = FanTempControlCurveView.getLocalTempFanSpeedConfiguration();
                        }
                        // THERMAL_ZONE "CPU" picks the CPU temperature, any other value the GPU
                        // one; the result is a percentage.
                        int speedPercentage = (int) FanTempControlCurveView.interpolate(SettingKeys.THERMAL_ZONE.get().equals("CPU") ? sample.cpuTemp : sample.gpuTemp, localTempFanSpeedConfiguration, FanTempControlCurveView.getLinearMode());
                        // For a GpioFan maximum of 50000, 40 percent gives 20000.
                        int smartSpeed = getMaxSpeed() * speedPercentage / 100;
                        Log.d("FanBase", "mSmartAction temp control curve; result " + sample.label + " result.temperature = " + sample.cpuTemp + " speedPercentage = " + speedPercentage + " smartSpeed = " + smartSpeed);
                        if (smartSpeed > -1) {
                            setSpeed(smartSpeed);
                            if(null != listener) listener.onSmartAction((int) sample.cpuTemp, (int) sample.gpuTemp,smartSpeed,speedPercentage);
                        }
                    }
                    // Reached only without an exception; an exception above ends the loop until
                    // setLevel(4) posts it again.
                    handler.postDelayed(this, 4000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        public void stopSmartLoop () {
            // hasCallbacks exists only from API 29, so older releases remove unconditionally,
            // which is harmless when nothing is queued.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (handler.hasCallbacks(smartTask)) handler.removeCallbacks(smartTask);
            } else {
                handler.removeCallbacks(smartTask);
            }
        }

        public final synchronized void setLevel(int level, Consumer<Pair<String, Boolean>> listener) {
            // Disabling for level 0 and enabling otherwise; the speed write happens only inside
            // the enable callback, after success.
            setEnabled(level != 0, result -> onSmartResult(level,listener,result));
        }

        public synchronized void setSpeed(int value) {
            // Writes without a listener, so the write result is not reported to anyone.
            applySpeed(value, null);
        }

        public synchronized void applySpeed(int value, Consumer<Pair<String, Boolean>> listener) {
            // Negative values, used as "no speed", are dropped without any write.
            if (value > -1) {
                if (TextUtils.isEmpty(getDutyPath())) {
                    GamepadManager.getInstance().setFanSpeed(value);
                } else {
                    SysfsWriter.write(getDutyPath(), value, listener);
                }
            }
        }

        public interface SmartActionListener {
            /**
             * Temperatures arrive truncated to whole degrees; speed is in the fan's own units and
             * speedPercent is the curve percentage.
             */
            public void onSmartAction(int cpuTemp, int gpuTemp, int speed, int speedPercent);
        }
    }
}
