/*
 * Holds one public ready flag that starts false and is read and written directly.
 */
package com.cyvozo.gift.fullscreen.state;

public class StateHolder {

    public boolean ready = false;

}
