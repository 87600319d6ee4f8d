/*
 * Returns a constant false debug flag, so ScreenshotObserver keeps watermarking.
 */
package com.quavatro.cyvozo.mechanism.screenshot;

class ScreenshotConfig {
    public static boolean isEnabled() {
        return false;
    }
}
