package com.sina.weibo.sdk.exception;

/** Stand-in for the Weibo SDK class of the same name (no registry serves it): Weibo is not on this host, so sign-in and share report a failure. */
public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
