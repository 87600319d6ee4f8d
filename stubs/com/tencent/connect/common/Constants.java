package com.tencent.connect.common;

/** Stand-in for the QQ open SDK class of the same name (no registry serves it): QQ is not on this host, so sign-in and share report an error. */
public final class Constants {
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    private Constants() {
    }
}
