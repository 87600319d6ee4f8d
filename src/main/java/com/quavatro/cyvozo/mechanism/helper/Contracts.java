package com.quavatro.cyvozo.mechanism.helper;

import android.util.Log;

import com.quavatro.cyvozo.base.utils.AppContextUtils;

public class Contracts {
	/**
	 * Read once when the class loads; in non-debuggable builds every check below does nothing.
	 */
	public static final boolean debugEnabled = AppContextUtils.isDebuggable();
	
	/**
	 * The message is formatted only when a warning is actually logged.
	 */
	public static void warnIf(boolean expression, String msg, Object... args) {
        if (debugEnabled && expression) {
        	Log.w("VALIDATE-CONTRACT", String.format(msg, args));
        }
    }
	
	/**
	 * Callers still evaluate the expression in every build; only the throw is limited to debug
	 * builds.
	 */
	public static void assertCondition(boolean expression) {
        if (debugEnabled && !expression) {
            throw new AssertionError();
        }
    }
	
	/**
     * Ensures the truth of an expression involving the state of the calling
     * instance, but not involving any parameters to the calling method.
     *
     * @param expression a boolean expression
     * @throws AssertionError if {@code expression} is false
     */
	public static void assertState(boolean expression) {
        if (debugEnabled && !expression) {
            throw new AssertionError();
        }
    }

    /**
     * Ensures the truth of an expression involving the state of the calling
     * instance, but not involving any parameters to the calling method.
     *
     * @param expression a boolean expression
     * @throws AssertionError if {@code expression} is false
     * @param msg the format of the assertion message
     * @param args the arguments of msg
     */
    public static void assertWithMessage(boolean expression, String msg, Object... args) {
        if (debugEnabled && !expression) {
            throw new AssertionError(String.format(msg, args));
        }
    }
    
    public static void assertValid(boolean expression) {
        if (debugEnabled && !expression) {
            throw new AssertionError();
        }
    }
    
    /**
     * Ensures that an object reference passed as a parameter to the calling
     * method is not null.
     *
     * @param reference an object reference
     * @return the reference that was validated
     * @throws AssertionError if {@code reference} is null
     */
    public static <T> T checkNotNull(T reference) {
    	assertValid(reference != null);
        return reference;
    }
}
