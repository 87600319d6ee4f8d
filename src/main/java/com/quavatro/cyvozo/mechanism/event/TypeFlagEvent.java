/*
 * Holds a final int type. isTypeOne returns true only when the type equals 1.
 */
package com.quavatro.cyvozo.mechanism.event;

public class TypeFlagEvent {

    private final int type;

    public TypeFlagEvent(int type) {
        super();
        this.type = type;
    }

    public boolean isTypeOne() {
        return type == 1;
    }
}
