package com.cyvozo.gift.bizcontrol.entity;

import com.google.gson.a.c;

/**
 * Pairs an int bz_type with a string live_type; these start as 0 and null.
 */
public class BzType {
    @c(a = "bz_type")
    public int bz_type;
    @c(a = "live_type")
    public String live_type;
}
