package com.quavatro.cyvozo.business.user.account.ui.view;

public class AccountToast {
}
