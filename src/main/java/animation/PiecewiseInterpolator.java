package animation;

import android.view.animation.Interpolator;

abstract class PiecewiseInterpolator implements Interpolator {

    private final float step;

    private final float[] values;

    /**
     * Needs at least two values; step is the input width of one segment, e.g. 5 values give step
     * 0.25.
     */
    protected PiecewiseInterpolator(float[] values) {
        this.values = values;
        this.step = 1.0f / (values.length - 1);
    }

    @Override
    public float getInterpolation(float input) {
        // Clamps out-of-range input to the curve ends regardless of the first and last array
        // values.
        if (input >= 1.0f) {
            return 1f;
        }

        if (input <= 0f) {
            return 0;
        }

        // Calculate corresponding segment
        final int position = Math.min(
                (int) (input * (values.length - 1)), values.length - 2);

        // Divide linear input in this segment by step => output in [0..1] for this segment
        final float quantized = position * step;
        // Example with 5 values, input 0.6: position 2, quantized 0.5, weight 0.4, result
        // values[2] + 0.4 * (values[3] - values[2]).
        final float diff = input - quantized;
        final float weight = diff / step;

        // Interpolate between array values
        return values[position] + weight * (values[position + 1] - values[position]);
    }
}
