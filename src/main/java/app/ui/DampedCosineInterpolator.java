/*
 * Gives animations an eased curve 1 − e^(−t/decay)·cos(frequency·t), which starts at 0 and
 * oscillates toward 1 as the exponential decays.
 */
package app.ui;

import android.view.animation.Interpolator;

public class DampedCosineInterpolator implements Interpolator {
	
    private double frequency;
    private double decay;

    public DampedCosineInterpolator(double decay, double frequency) {
        this.decay = decay;
        this.frequency = frequency;
    }

    public float getInterpolation(float t) {
        return (float) (-1 * Math.pow(Math.E, -t / decay) * Math.cos(frequency * t) + 1);
    }
}
