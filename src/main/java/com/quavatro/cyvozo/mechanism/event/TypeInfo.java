/*
 * Wraps one public, mutable int type value set by the constructor.
 */
package com.quavatro.cyvozo.mechanism.event;

public class TypeInfo {
    public int type;

    public TypeInfo(int type) {
        this.type = type;
    }
}
