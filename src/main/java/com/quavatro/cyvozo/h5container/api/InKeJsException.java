/*
 * A checked exception that holds only a message; InKeH5Service's handler registration methods
 * declare it.
 */
package com.quavatro.cyvozo.h5container.api;

public class InKeJsException extends Exception {
    public InKeJsException(String message) {
        super(message);
    }
}
