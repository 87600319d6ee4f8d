package com.cyvozo.gift.bizcontrol.entity;

import com.google.gson.a.c;

/**
 * href starts as null and enabled as 0 until they are set.
 */
public class MyGiftPackageConf {
    @c(a = "href")
    public String href;
    @c(a = "enabled")
    public int enabled;
}
