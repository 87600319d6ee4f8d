/*
 * Pairs an integer status code with a message in public, mutable fields.
 */
package com.quavatro.cyvozo.business.commercial.gain.model;

public class Result {

    public int code;
    public String message;

    public Result(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
