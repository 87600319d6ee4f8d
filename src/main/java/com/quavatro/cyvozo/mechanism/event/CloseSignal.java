/*
 * A marker object with no fields, so only its class carries meaning.
 */
package com.quavatro.cyvozo.mechanism.event;

public class CloseSignal {
    public CloseSignal() {
    }

}
