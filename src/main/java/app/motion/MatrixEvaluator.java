package app.motion;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

/** An implementation of {@link TypeEvaluator} with the ability to linearly interpolate
 * {@link Matrix} objects.
 */
public class MatrixEvaluator implements TypeEvaluator<Matrix> {

    /** Temporary matrix value used to store start value.
     * Cached for reuse to avoid extraneous instantiations. */
    private final float[] startValues = new float[9];
    /** Temporary matrix value used to store end value.*/
    private final float[] endValues = new float[9];
    /** Temporary matrix value for caching the result of operations.*/
    private final Matrix tempMatrix = new Matrix();

    /**
     * Every call returns the same shared matrix, so a caller must copy it before the next
     * evaluate. One instance must not serve two threads at once.
     */
    @Override
    public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {
        startValue.getValues(startValues);
        endValue.getValues(endValues);

        // The 9 entries are interpolated independently, overwriting endValues in place. For
        // example, scale 1 to 3 at fraction 0.5 gives 2.
        for(int i = 0; i < 9; ++i) {
            float diff = endValues[i] - startValues[i];
            endValues[i] = startValues[i] + (fraction * diff);
        }

        tempMatrix.setValues(endValues);
        return tempMatrix;
    }
}
