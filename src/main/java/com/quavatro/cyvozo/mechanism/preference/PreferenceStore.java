package com.quavatro.cyvozo.mechanism.preference;

/**
 * The app's settings under the name some screens use; the same file as PreferenceManager.
 */
public final class PreferenceStore {
    private PreferenceStore() {
    }

    public static PreferenceManager getInstance() {
        return PreferenceManager.getInstance();
    }
}
