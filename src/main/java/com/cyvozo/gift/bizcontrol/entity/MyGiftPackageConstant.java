/*
 * Names the two int states 0 and 1 as hide and show.
 */
package com.cyvozo.gift.bizcontrol.entity;

public class MyGiftPackageConstant {
    public static final int MYGIFTPACKAGE_HIDE = 0;
    public static final int MYGIFTPACKAGE_SHOW = 1;
}
