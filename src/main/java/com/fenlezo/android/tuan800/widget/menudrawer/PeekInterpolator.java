/*
 * Eases a value up, holds it, then eases it back down, for a peek-style animation. Each outer
 * third uses the half-cosine curve (1 - cos(πt)) / 2, and the middle third stays at 1.
 */
package com.fenlezo.android.tuan800.widget.menudrawer;

import android.view.animation.Interpolator;

class PeekInterpolator implements Interpolator {
	
	private static final String TAG = "PeekInterpolator";
	
	private static final Interpolator SINUSOIDAL_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
        	return (float) (0.5 + 0.5 * Math.sin(Math.PI * t - Math.PI / 2));
        }                       
    };

	@Override
	public float getInterpolation(float input) {
		float result;
		// For example, input 1/6 scales to 0.5 and yields 0.5, input 0.5 yields 1, and input 5/6
		// yields 1 - 0.5 = 0.5, so the curve ends at 0 for input 1.
		if (input < 1f / 3) result = SINUSOIDAL_INTERPOLATOR.getInterpolation(input * 3);
		else if (input > 2f / 3) result = 1 - SINUSOIDAL_INTERPOLATOR.getInterpolation((input + 1f / 3 - 1) * 3);
		else result = 1;
		return result;
	}
	
}
