package com.quavatro.cyvozo.base.share.core;

/**
 * A share that could not be built or handed to the target app.
 */
public class ShareException extends RuntimeException {

    public ShareException(String message) {
        super(message);
    }

    public ShareException(String message, Throwable cause) {
        super(message, cause);
    }
}
