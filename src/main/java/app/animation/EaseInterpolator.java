package app.animation;

import android.view.animation.Interpolator;

/**
 * Maps linear time to an eased value by linear interpolation between neighboring entries of a
 * 21-entry table.
 */
public final class EaseInterpolator implements Interpolator {

    public final static float[] easeTable = {
        0.0000f, 0.0329f, 0.0947f, 0.1854f, 0.2952f, 0.4084f, 0.5132f, 0.6047f, 0.6824f, 0.7478f,
        0.8023f, 0.8477f, 0.8852f, 0.9159f, 0.9407f, 0.9604f, 0.9756f, 0.9867f, 0.9943f, 0.9986f, 1.0000f
    };

    @Override
    public float getInterpolation(float value) {
        // Without this check, 1.0 would give index 20 and read past the table's end.
        if (value >= 1.0f) {
            return easeTable[easeTable.length - 1];
        }
        if (value < 0) {
            return easeTable[0];
        }
        int steps = easeTable.length - 1;
        // Example: value 0.5 gives step 10.0, index 10 and delta 0, so the result is easeTable[10]
        // = 0.8023.
        float step = steps * value;
        int index = (int)Math.floor(step);
        float delta = step - index;
        return easeTable[index] * (1 - delta)  + easeTable[index + 1] * delta;
    }
}
