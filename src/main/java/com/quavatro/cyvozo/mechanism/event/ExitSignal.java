/*
 * An empty marker object; its class alone is what it carries.
 */
package com.quavatro.cyvozo.mechanism.event;

public class ExitSignal {
    public ExitSignal() {
    }

}
