package com.quavatro.cyvozo.mechanism.helper;

import android.util.Log;

/**
 * Checks of what callers promise: a broken promise throws.
 */
public final class Preconditions {

    /**
     * Whether the optional checks callers guard with it run. They are off: the code after each of
     * them handles the case the check would refuse.
     */
    public static final boolean ENABLED = false;

    private Preconditions() {
    }

    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    /**
     * Throws IllegalStateException, with the parts joined as its message, when condition holds.
     */
    public static void check(boolean condition, Object... messageParts) {
        if (condition) {
            StringBuilder message = new StringBuilder();
            for (Object part : messageParts) {
                message.append(part);
            }
            throw new IllegalStateException(message.toString());
        }
    }

    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkState(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    public static void checkResult(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("unexpected result");
        }
    }

    /**
     * Logs a warning, formatted with args, when condition holds.
     */
    public static void warnIf(boolean condition, String format, Object... args) {
        if (condition) {
            Log.w("Preconditions", String.format(format, args));
        }
    }
}
