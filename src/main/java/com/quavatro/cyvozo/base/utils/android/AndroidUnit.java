package com.quavatro.cyvozo.base.utils.android;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.quavatro.cyvozo.base.utils.AppContexts;

/**
 * Screen units, converted with the app's display metrics.
 */
public enum AndroidUnit {
	PX(TypedValue.COMPLEX_UNIT_PX),
	DP(TypedValue.COMPLEX_UNIT_DIP),
	SP(TypedValue.COMPLEX_UNIT_SP);

	private final int typedValueUnit;

	AndroidUnit(int typedValueUnit) {
		this.typedValueUnit = typedValueUnit;
	}

	/**
	 * The value in this unit as pixels.
	 */
	public float toPx(float value) {
		return TypedValue.applyDimension(typedValueUnit, value, AppContexts.getDisplayMetrics());
	}

	/**
	 * The value in this unit as scaled pixels (for text sizes).
	 */
	public float toSP(float value) {
		DisplayMetrics metrics = AppContexts.getDisplayMetrics();
		return toPx(value) / metrics.scaledDensity;
	}
}
