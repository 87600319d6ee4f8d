package com.cyvozo.gift.bizcontrol.entity;

import com.google.gson.a.c;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Wraps one MyGiftPackageConf; config stays null and show_id 0 until assigned.
 */
public class MyGiftPackageConfig extends BaseModel {
    @c(a = "config")
    public MyGiftPackageConf config;
    @c(a = "show_id")
    public int show_id;
}
