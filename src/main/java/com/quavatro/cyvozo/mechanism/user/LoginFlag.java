/*
 * Lazily creates one shared LoginFlag on the first getInstance call and exposes its ready flag,
 * which starts false.
 */
package com.quavatro.cyvozo.mechanism.user;

public class LoginFlag {

    private static LoginFlag instance = null;

    private boolean ready = false;

    private LoginFlag() {

    }

    public static LoginFlag getInstance() {
        if (instance == null) {
            instance = new LoginFlag();
        }
        return instance;
    }

    public boolean getReady() {
        return ready;
    }
}
