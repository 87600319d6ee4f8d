/*
 * Carries a single integer type, set at construction in a public field.
 */
package com.quavatro.cyvozo.mechanism.event;

public class TypeEvent {
    public int type;

    public TypeEvent(int type){
        this.type = type;
    }
}
