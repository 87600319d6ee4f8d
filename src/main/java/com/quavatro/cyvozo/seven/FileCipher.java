/*
 * Lazily created singleton whose convertFile passes a source path and a target path to one shared
 * Secret instance and returns its boolean result unchanged.
 */
package com.quavatro.cyvozo.seven;

public class FileCipher {

    private static FileCipher instance = null;

    private static final Secret cipher = new Secret();

    private FileCipher() {
    }

    public static synchronized FileCipher getInstance() {
        if (instance == null) {
            instance = new FileCipher();
        }
        return instance;
    }

    public boolean convertFile(String source, String target) {
        return cipher.abc(source, target);
    }
}
