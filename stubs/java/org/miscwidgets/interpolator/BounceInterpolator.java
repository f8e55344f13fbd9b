/*
 * Stand-in for org.miscwidgets.interpolator.BounceInterpolator (the android-misc-widgets library),
 * which no registry here serves. Written from the callers: an Interpolator that eases with a
 * bounce at the end (OUT), at the start (IN) or at both (INOUT).
 */
package org.miscwidgets.interpolator;

import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator {

	private final EasingType.Type type;

	public BounceInterpolator(EasingType.Type type) {
		this.type = type;
	}

	public float getInterpolation(float t) {
		switch (type) {
		case IN:
			return in(t);
		case INOUT:
			return t < 0.5f ? in(t * 2) / 2 : out(t * 2 - 1) / 2 + 0.5f;
		default:
			return out(t);
		}
	}

	private static float in(float t) {
		return 1 - out(1 - t);
	}

	/** Four falling parabolas, each bounce lower than the one before. */
	private static float out(float t) {
		if (t < 1 / 2.75f) {
			return 7.5625f * t * t;
		} else if (t < 2 / 2.75f) {
			t -= 1.5f / 2.75f;
			return 7.5625f * t * t + 0.75f;
		} else if (t < 2.5f / 2.75f) {
			t -= 2.25f / 2.75f;
			return 7.5625f * t * t + 0.9375f;
		} else {
			t -= 2.625f / 2.75f;
			return 7.5625f * t * t + 0.984375f;
		}
	}
}
