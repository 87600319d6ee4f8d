package com.quavatro.cyvozo.mechanism.helper;

/**
 * Throws IllegalArgumentException when a value a caller hands over is not valid.
 */
public final class AssertHelper {
    private AssertHelper() {
    }

    public static void assertValid(boolean valid) {
        if (!valid) {
            throw new IllegalArgumentException();
        }
    }
}
