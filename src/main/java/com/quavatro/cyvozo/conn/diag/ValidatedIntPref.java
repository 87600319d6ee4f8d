/*
 * Keeps one int under a fixed key in the shared preferences from EventCenter and runs the
 * validator on every write and every read.
 */
package com.quavatro.cyvozo.conn.diag;

import android.content.SharedPreferences;

import com.quavatro.cyvozo.base.utils.preference.EventCenter;

import java.util.function.Predicate;

public class ValidatedIntPref {

    private final String key;

    private final int defaultValue;

    private final Predicate<Integer> validator;

    private final SharedPreferences prefs = EventCenter.preferences.get();

    public ValidatedIntPref(String key, int defaultValue, Predicate<Integer> validator) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.validator = validator;
    }

    public void setValue(int value) {
        // A value the validator rejects is dropped silently, and the stored value stays unchanged.
        if (validator.test(value)) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public int getValue() {
        final int value = prefs.getInt(key, defaultValue);
        // A stored value the validator rejects reads as defaultValue, and so does a missing key.
        return validator.test(value) ? value : defaultValue;
    }
}
