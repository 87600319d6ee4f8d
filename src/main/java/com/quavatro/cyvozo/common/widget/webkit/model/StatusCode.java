/*
 * Mutable holder for a single int code set at construction.
 */
package com.quavatro.cyvozo.common.widget.webkit.model;

public class StatusCode {

    public int code;

    public StatusCode(int code) {
        this.code = code;
    }
}
