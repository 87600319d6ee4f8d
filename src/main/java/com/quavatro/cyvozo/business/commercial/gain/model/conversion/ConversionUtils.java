/*
 * Supplies the current Unix time in whole seconds and a nonce from 0 to 9999, drawn from one
 * shared SecureRandom.
 */
package com.quavatro.cyvozo.business.commercial.gain.model.conversion;

import java.security.SecureRandom;

public class ConversionUtils {
    private static final SecureRandom GENERATOR = new SecureRandom();

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public static int randomNonce() {
        return GENERATOR.nextInt(10000);
    }

}
