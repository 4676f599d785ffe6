package com.ro.settings.activity.test;

import com.ro.settings.R;

/**
 * Imitates a GPU load: shades a 256 x 256 frame, pixel by pixel, on one thread while it runs.
 */
public class GPUStressService extends StressService {
    private final int[] frame = new int[256 * 256];
    private int frameCount;

    @Override
    protected int getTitleResId() {
        return R.string.fan_gpu_stress_test;
    }

    @Override
    protected int getThreadCount() {
        return 1;
    }

    @Override
    protected void work() {
        frameCount++;
        for (int i = 0; i < frame.length; i++) {
            // The column term, i % 256, moves with the frame count, and the row term, i / 256,
            // stays fixed. The shade lies in -1..1.
            double shade = Math.sin((i % 256 + frameCount) * 0.05) * Math.cos((i / 256) * 0.05);
            // (shade + 1) * 127.5 maps -1..1 to 0..255, and times 0x010101 repeats it in red,
            // green and blue: 128 gives 0xFF808080.
            frame[i] = 0xFF000000 | (int) ((shade + 1) * 127.5) * 0x010101;
        }
    }
}
