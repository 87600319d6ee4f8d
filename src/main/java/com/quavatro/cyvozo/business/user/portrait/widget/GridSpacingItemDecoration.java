package com.quavatro.cyvozo.business.user.portrait.widget;

public class GridSpacingItemDecoration {
}
