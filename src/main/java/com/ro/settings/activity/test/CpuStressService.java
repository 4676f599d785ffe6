/*
 * Runs one stress thread per available core, and each thread's work() folds a square-root and sine
 * series into a volatile field that all of them share.
 */
package com.ro.settings.activity.test;

import com.ro.settings.R;

/**
 * Loads every CPU core with arithmetic while it runs.
 */
public class CpuStressService extends StressService {
    private volatile double sink;

    @Override
    protected int getTitleResId() {
        return R.string.fan_cpu_stress_test;
    }

    @Override
    protected int getThreadCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    @Override
    protected void work() {
        double value = sink;
        for (int i = 1; i < 100000; i++) {
            value += Math.sqrt(i) * Math.sin(value);
        }
        // Writing the result back keeps it in use, and each call starts from the value any thread
        // stored last.
        sink = value;
    }
}
