package com.quavatro.cyvozo.seven;

/**
 * Turns a downloaded, ciphered accompaniment file into a playable one through the app's native
 * code (the first commit ships none; the library is looked up as "seven", after this package).
 * Where it is not packaged (as on the JVM host), nothing is converted and abc answers false, which
 * the callers treat as a failed decode.
 */
class Secret {

    private static final boolean LOADED = loadLibrary();

    private static boolean loadLibrary() {
        try {
            System.loadLibrary("seven");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Writes the converted source to target; false when it could not.
     */
    boolean abc(String source, String target) {
        if (!LOADED) {
            return false;
        }
        return nativeConvert(source, target);
    }

    private native boolean nativeConvert(String source, String target);
}
