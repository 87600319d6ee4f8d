package com.tencent.tauth;

/** Stand-in for the QQ open SDK class of the same name (no registry serves it): QQ is not on this host, so sign-in and share report an error. */
public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
