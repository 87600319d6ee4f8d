/*
 * Mutable holder pairing a public name string with a public value string.
 */
package com.quavatro.cyvozo.anti.pair;

public class KeyValuePair {
    public String name;
    public String value;

    public KeyValuePair(String name, String seekValue) {
        this.name = name;
        this.value = seekValue;
    }
}
