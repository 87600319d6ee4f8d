package com.quavatro.cyvozo.business.user.account.ui.widget;

public class IkLiveLevelView {
}
