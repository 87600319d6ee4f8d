/*
 * A marker object with no fields; only its type carries meaning.
 */
package com.quavatro.cyvozo.mechanism.event;

public class PauseSignal {
    public PauseSignal() {
    }

}
