package com.quavatro.cyvozo.base.utils;

import android.util.DisplayMetrics;

/**
 * Width and height of the screen in pixels, read from the display metrics when it is made.
 */
public final class ScreenSize {
	private final int width;
	private final int height;

	public ScreenSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public static ScreenSize of(DisplayMetrics metrics) {
		return new ScreenSize(metrics.widthPixels, metrics.heightPixels);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getScreenWidth() {
		return width;
	}

	public int getScreenHeight() {
		return height;
	}

	@Override
	public String toString() {
		return "ScreenSize{" + width + "x" + height + "}";
	}
}
