/*
 * A plain holder for an int code and a message string, with no constructor.
 */
package com.quavatro.cyvozo.mechanism.link;

public class CodeMessage {
    public int code;
    public String message;
}
