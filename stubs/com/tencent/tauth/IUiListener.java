package com.tencent.tauth;

/** Stand-in for the QQ open SDK class of the same name (no registry serves it): QQ is not on this host, so sign-in and share report an error. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
