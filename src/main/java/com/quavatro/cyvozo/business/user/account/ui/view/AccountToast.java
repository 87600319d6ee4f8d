package com.quavatro.cyvozo.business.user.account.ui.view;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;

/**
 * A short notice over the account pages; an empty text shows nothing.
 */
public final class AccountToast {

    private AccountToast() {
    }

    public static void show(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ToastUtils.show(text);
    }
}
