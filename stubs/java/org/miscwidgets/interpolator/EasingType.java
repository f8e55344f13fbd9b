/*
 * Stand-in for org.miscwidgets.interpolator.EasingType (the android-misc-widgets library), which no
 * registry here serves. Written from the callers: the direction an easing curve runs in.
 */
package org.miscwidgets.interpolator;

public interface EasingType {
	enum Type {
		IN, OUT, INOUT
	}
}
