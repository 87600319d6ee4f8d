package com.quavatro.cyvozo.business.user.search.ui.view;

public class FlowLayout {
}
